/*
 * Shows one page of eight reasons from a list shared across pages and lets the user pick up to
 * three, recording the picked ids in a selectedIds list passed in by the caller. Positions map to
 * the shared list by adding page*8. A tap on a selected reason clears its flag and removes its id.
 * A tap on an unselected reason goes through limitSelection, which either selects it and adds the
 * id or shows a limit toast. Each change sends the same event broadcast.
 */
package app.ui.adapter2;

import android.app.Activity;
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
import com.solnevik.icloser.bean.ReasonBean;

import app.common.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ReasonAdapter extends BaseAdapter {

    public class ViewHolder {
        public TextView titleView;
        public ImageView backgroundView;
    }

    /**
     * Supplied by the caller and changed in place, so the caller sees picks and removals as they
     * happen.
     */
    private ArrayList<Integer> selectedIds;

    private Context context;
    private LayoutInflater inflater;
    private List<ReasonBean> reasons;
    private int page;
    private int pageSize;

    public ReasonAdapter(Context context, List<ReasonBean> reasons, int page, ArrayList<Integer> selectedIds) {
        this.context = context;
        this.reasons = reasons;
        this.inflater = LayoutInflater.from(context);
        this.page = page;
        this.pageSize = 8;
        this.selectedIds = selectedIds;
    }

    @Override
    public int getCount() {
        // A final partial page returns only the leftover reasons; 10 reasons on page 1 give 10 - 8
        // = 2.
        if (reasons.size() <= (page + 1) * pageSize) {
            return (reasons.size() - (page * pageSize));
        } else {
            return pageSize;
        }
    }

    @Override
    public Object getItem(int position) {
        // The position is local to this page, so it is offset by page*8 to index the shared list.
        return reasons.get(position + page*pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + page*pageSize;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_reason, viewGroup, false);

            holder = new ViewHolder();
            holder.titleView = view.findViewById(R.id.tv_mood_detail);
            holder.backgroundView = view.findViewById(R.id.iv_mood_bg);

            view.setTag(holder);
        }
        else {
            holder = (ViewHolder)view.getTag();
        }

        final int index = position + page*pageSize;

        holder.titleView.setText(reasons.get(index).getTitle());

        // The icon loads only while the context is an Activity that is not destroyed; otherwise a
        // recycled view keeps whatever image it already held.
        if (context != null && (context instanceof Activity) && !((Activity)context).isDestroyed())
            Glide.with(context).load(reasons.get(index).getIcon()).into(holder.backgroundView);

        if (reasons.get(index).isSelect()) {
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
                if (reasons.get(index).isSelect()) {
                    //当前是选中状态     ---> 取消选中状态
                    viewHolder.backgroundView.setBackgroundResource(R.drawable.item_mood_unselect_bg);
                    reasons.get(index).setSelect(false);

                    //note: 删掉该原因的选中状态
                    ArrayList<Integer> removeIds = new ArrayList<>();
                    removeIds.add(reasons.get(index).getId());
                    // Wrapping the id in a list makes removeAll match by value and drop every copy
                    // of that id, whereas remove with an int would treat it as an index.
                    selectedIds.removeAll(removeIds);

                    //notify selection change
                    Intent intent = new Intent("com.solnevik.closer.event");
                    context.sendBroadcast(intent);
                }
                else {
                    //当前是非选中状态   ---> 置为选中状态
                    limitSelection(viewHolder, index);
                }
            }
        });

        return view;
    }

    /**
     * 限制选择数量
     * @param viewHolder
     * @param index
     */
    private void limitSelection(ViewHolder viewHolder, int index) {
        // Counts selected reasons from the start; once the count reaches 3 the toast shows and the
        // loop stops, so the last-index branch never runs and nothing is selected.
        int count = 0;
        for (int i = 0; i < reasons.size(); i++) {
            if (reasons.get(i).isSelect())
                count += 1;
            if (count == 3) {
                ToastUtil.show("最多只能选3个哟");
                break;
            }
            // Reached only with fewer than three selected: with two picked, the loop ends at count
            // 2, the tapped reason is marked, and its id is appended.
            if (i == reasons.size() - 1) {
                //当前是非选中状态   ---> 置为选中状态
                viewHolder.backgroundView.setBackgroundResource(R.drawable.item_mood_select_bg);
                reasons.get(index).setSelect(true);

                //note: 将新增的原因id加入集合中
                selectedIds.add(reasons.get(index).getId());

                //notify selection change
                Intent intent = new Intent("com.solnevik.closer.event");
                context.sendBroadcast(intent);
            }
        }
    }
}
