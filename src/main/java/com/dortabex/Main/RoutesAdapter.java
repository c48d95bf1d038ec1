/*
 * RecyclerView adapter for the route list. The item at index 0 is the current route: it gets its
 * own background and has no tap action. Every other item opens UIActivity's route change dialog
 * when tapped. setList swaps the backing list and can limit the display to the first item. It does
 * not notify the RecyclerView, so callers still need notifyDataSetChanged after it.
 */
package com.dortabex.Main;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.R;
import com.dortabex.Util.BaseConstants;
import com.dortabex.Util.Utils;
import com.dortabex.api.response.UrlData;

import java.util.List;

/**
 * 功能页的线路列表: 第一行为当前线路, 其后为排序后的候选线路, 点选候选线路弹出更换确认框.
 */
public class RoutesAdapter extends RecyclerView.Adapter<RoutesAdapter.ViewHolder> {
    /**
     * Supplies strings and colors, and is cast to UIActivity on tap, so it must be a UIActivity
     * whenever candidate rows are shown.
     */
    private Activity mActivity;
    private List<UrlData> mList;
    /**
     * False by default, so a newly built adapter shows the whole list.
     */
    private boolean mOnlySelect;

    public RoutesAdapter(Activity activity, List<UrlData> list) {
        mActivity = activity;
        mList = list;
    }

    /**
     * @param onlySelect true 时只显示当前线路
     */
    public void setList(List<UrlData> list, boolean onlySelect) {
        mList = list;
        mOnlySelect = onlySelect;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_route, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UrlData urlData = mList.get(position);
        // Whether a row is current comes only from its position in the list, not from any flag on
        // UrlData.
        boolean isCurrent = position == 0;
        holder.tvDomain.setText(Utils.getDomain(urlData.getFoot1_url()));
        // A negative total time means no measurement, so -1 shows route_time_none, while 0 or more
        // is formatted into route_time.
        holder.tvTime.setText(urlData.getTotalResponseTime() < 0
                ? mActivity.getString(R.string.route_time_none)
                : mActivity.getString(R.string.route_time, urlData.getTotalResponseTime()));
        holder.tvStatus.setText(mActivity.getString(R.string.route_status, urlData.getDNSStatusCode(), urlData.getCDNStatusCode()));
        // 调试模式下才显示 DNS/CDN 状态码
        holder.tvStatus.setVisibility(BaseConstants.AppInfo.IS_DEBUG_ENABLED ? View.VISIBLE : View.GONE);
        holder.itemView.setBackgroundColor(ContextCompat.getColor(mActivity, isCurrent ? R.color.route_current_background : R.color.route_background));
        // Setting null on the current row removes any listener left on a recycled holder that last
        // showed a candidate.
        holder.itemView.setOnClickListener(isCurrent ? null : v -> ((UIActivity) mActivity).showRoutesChangeDialog(urlData));
    }

    @Override
    public int getItemCount() {
        // With onlySelect, min(1, size) shows the first route or nothing: an empty list gives 0
        // and three routes give 1.
        return mOnlySelect ? Math.min(1, mList.size()) : mList.size();
    }

    /**
     * Holds the three text views so binding doesn't look them up in the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDomain;
        TextView tvTime;
        TextView tvStatus;

        ViewHolder(View itemView) {
            super(itemView);
            tvDomain = itemView.findViewById(R.id.tv_route_domain);
            tvTime = itemView.findViewById(R.id.tv_route_time);
            tvStatus = itemView.findViewById(R.id.tv_route_status);
        }
    }
}
