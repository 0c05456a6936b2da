/*
 * Shows a list of actions, each row an image and a name taken from an Arrange entry, with at most
 * one row highlighted. setSeclection records the highlighted position. getView compares every
 * bound row with it, painting the accent color behind the image on a match and clearing the
 * background otherwise, so recycled rows do not carry a previous highlight. The list passed to the
 * constructor is kept by reference, so later changes to it show once rows are rebound.
 */
package com.belveza.yeeplane.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belveza.yeeplane.R;
import com.belveza.yeeplane.entity.Arrange;

import java.util.List;

public class ArrangeAdapter extends BaseAdapter {

    private Context context;
    private List<Arrange> arrangeList;
    final int itemLength = 16;
    /**
     * -2 matches no row position, so nothing is highlighted until setSeclection is called.
     */
    private int clickTemp = -2;
    private int clickPosition = -2;
    private int[] clickedList = new int[itemLength];

    /**
     * Only the value is stored; the highlight changes when rows are next bound through getView.
     */
    public void setSeclection(int position){
        clickTemp = position;
    }

    public ArrangeAdapter(List<Arrange> arrangeList, Context context){
        this.arrangeList = arrangeList;
        this.context = context;
    }

    @Override
    public int getCount() {
        return arrangeList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the Arrange at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null){
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.arrange_adapter,null);
            holder.ivArrange = (ImageView)view.findViewById(R.id.iv_arrange);
            holder.tvArrange = (TextView)view.findViewById(R.id.tv_arrange);
            holder.lineArrange = (LinearLayout)view.findViewById(R.id.line_arrange);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }
        // picAddress must be a decimal int string naming a drawable resource; otherwise parseInt
        // throws NumberFormatException here, before the image is set.
        Log.d("ArrangeAdapter", "ivArrange: " + Integer.parseInt(arrangeList.get(i).getPicAddress())
                + ", tvArrange = " + arrangeList.get(i).getActionName() + ", i = " + i);

        holder.ivArrange.setImageResource(Integer.parseInt(arrangeList.get(i).getPicAddress()));
        holder.tvArrange.setText(arrangeList.get(i).getActionName());

        if (clickTemp == i){//选中当前
            Log.d("onItemClick", "clickTemp: " + clickTemp);
            holder.ivArrange.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
        }else {//隐藏其他
            holder.ivArrange.setBackgroundColor(Color.TRANSPARENT);
        }


        return view;
    }

    class ViewHolder{
        ImageView ivArrange;
        TextView tvArrange;
        public LinearLayout lineArrange;
    }

}
