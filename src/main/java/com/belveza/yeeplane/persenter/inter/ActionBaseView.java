/*
 * Gives presenters the Context they need for dialogs, strings and broadcasts.
 */
package com.belveza.yeeplane.persenter.inter;

import android.content.Context;

public interface ActionBaseView {
    Context getMyContext();
}
