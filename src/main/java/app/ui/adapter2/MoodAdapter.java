/*
 * Shows one page of eight moods from a list shared by several page adapters, picks each mood's
 * icon by the user's own sex, and keeps at most one mood selected across all pages. Each adapter
 * maps its local positions to list indexes by adding pageIndex*8. Tapping a selected mood clears
 * it and broadcasts a mood-change intent. Tapping any other mood runs selectMood, which moves the
 * selection and refreshes the page that held the old one through the shared adapters list, whose
 * order must match page numbers.
 */
package app.ui.adapter2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.solnevik.icloser.R;
import com.solnevik.icloser.bean.MoodBean;
import com.solnevik.icloser.bean.ReasonBean;

import app.common.UserSession;

import java.util.ArrayList;
import java.util.List;

public class MoodAdapter extends BaseAdapter {

    private List<MoodBean> moods;
    private Context context;
    private LayoutInflater inflater;
    private int pageIndex;
    private int pageSize;
    private int extra;
    private List<ReasonBean> reasons;
    /**
     * Adapters for all pages, indexed by page number; selectMood uses this list to redraw the page
     * holding the previously selected mood.
     */
    private ArrayList<MoodAdapter> adapters;
    private int page;

    public static int MODE_ONE = 1;
    public static int MODE_TWO = 2;

    public class ViewHolder {
        public TextView titleView;
        public ImageView backgroundView;
    }

    public MoodAdapter(Context context, List<MoodBean> moods, int pageIndex, ArrayList<MoodAdapter> adapters) {
        this.context = context;
        this.moods = moods;
        this.inflater = LayoutInflater.from(context);
        this.pageIndex = pageIndex;
        this.pageSize = 8;
        this.adapters = adapters;
    }

    @Override
    public int getCount() {
        // The last page holds only the remainder: with 19 moods, page 2 gives 19 - 16 = 3, while
        // page 0 gives the full 8.
        if (moods.size() <= (pageIndex + 1) * pageSize) {
            return (moods.size() - (pageIndex * pageSize));
        } else {
            return pageSize;
        }
    }

    @Override
    public Object getItem(int position) {
        return moods.get(position + pageIndex*pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + pageIndex*pageSize;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        // Index into the full list, not this page; position 3 on page 1 maps to 11.
        final int index = position + pageIndex*pageSize;

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_emotion, viewGroup, false);

            holder = new ViewHolder();
            holder.titleView = view.findViewById(R.id.tv_mood_detail);
            holder.backgroundView = view.findViewById(R.id.iv_mood_bg);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }

        holder.titleView.setText(moods.get(index).getTitle());
        // A value of 1 picks the male icon; any other value picks the female icon.
        int sex = UserSession.INSTANCE.getMainBean().getSexSelf();
        if(sex == 1){
              Glide.with(context).load(moods.get(index).getMaleIcon()).into(holder.backgroundView);
        }else{
           Glide.with(context).load(moods.get(index).getFemaleIcon()).into(holder.backgroundView);
        }

        if (moods.get(index).isSelect()) {
            //选中状态
            holder.backgroundView.setBackgroundResource(R.drawable.item_mood_select_bg);
        }
        else {
            //非选中状态
            holder.backgroundView.setBackgroundResource(R.drawable.item_mood_unselect_bg);
        }

        final ViewHolder viewHolder = holder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (moods.get(index).isSelect()) {
                    //当前是选中状态     ---> 取消选中状态
                    viewHolder.backgroundView.setBackgroundResource(R.drawable.item_mood_unselect_bg);
                    moods.get(index).setSelect(false);

                    Intent intent = new Intent("com.solnevik.closer.mood");
                    context.sendBroadcast(intent);
                }
                else {

                    //当前是非选中状态   ---> 置为选中状态
                    selectMood(viewHolder, index);


                }
            }
        });

        return view;
    }

    /**
     * 选择心情
     * @param viewHolder
     * @param index
     */
    private void selectMood(ViewHolder viewHolder, int index) {
        // Scans for an existing selection; the first selected mood found is swapped with the
        // tapped one and the scan stops, and no broadcast is sent on that path.
        loop:
        for (int i = 0; i < moods.size(); i++) {
            if (moods.get(i).isSelect()) {
                //选中状态取代
                int page = 0;
                if (i == 0) {
                    page = 0;
                }
                else  {
                    // Integer division already floors, so a mood at index 10 maps to page 1, and
                    // that page's adapter is refreshed to show it unselected.
                    page = (int)Math.floor(i/8);
                }
                moods.get(index).setSelect(true);
                moods.get(i).setSelect(false);
                viewHolder.backgroundView.setBackgroundResource(R.drawable.item_mood_select_bg);
                adapters.get(page).notifyDataSetChanged();

                break loop;
            }
            // Reached only when no mood was selected, since a swap breaks the loop first; the
            // tapped mood becomes the only selection and a mood-change broadcast goes out.
            if (i == moods.size() - 1) {
                //当前是非选中状态   ---> 置为选中状态
                viewHolder.backgroundView.setBackgroundResource(R.drawable.item_mood_select_bg);
                moods.get(index).setSelect(true);

                Intent intent = new Intent("com.solnevik.closer.mood");
                context.sendBroadcast(intent);
            }
        }
    }
}
