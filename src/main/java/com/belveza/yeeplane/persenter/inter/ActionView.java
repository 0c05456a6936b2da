/*
 * Callbacks from ActionPresenter: the folder path at construction, then the sorted file list.
 */
package com.belveza.yeeplane.persenter.inter;

import java.io.File;
import java.util.ArrayList;

public interface ActionView extends ActionBaseView{

    void callBack_videoFolder(String folderPath);

    void callBack_loadVideos(ArrayList<File> filePaths);
}
