/*
 * Adapter that shows a list of Session objects as rows of session_info_item. It keeps the caller's
 * list instance, so rows change once the caller mutates that list and calls notifyDataSetChanged.
 * Each row shows the time, action, session id and error code. The info button's tag holds the
 * session's text, and the query button's tag holds the Session itself; both buttons use click
 * listeners supplied by the caller.
 */
package newdim.com.dwgview.yunsdk;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import newdim.com.dwgview.R;

public class InfoListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private View.OnClickListener mOnQueryClickListener;
    private View.OnClickListener mOnInfoClickListener;
    private Context mContext;

    /**
     * Not copied, so it is the same list that DownloadActivity appends to.
     */
    private List<Session> mList;

    InfoListAdapter(Context context, List<Session> list, View.OnClickListener queryClick, View.OnClickListener infoClickListener) {
        mContext = context;
        mOnQueryClickListener = queryClick;
        mOnInfoClickListener = infoClickListener;
        mInflater = LayoutInflater.from(context);

        mList = list;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so getView is never asked for one.
        return mList != null ? mList.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return mList == null ? null : mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Recycled rows reuse the ViewHolder stored in their tag, so every text, colour, tag and
     * listener is set again on each bind to overwrite values from the session shown before.
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = mInflater.inflate(R.layout.session_info_item, null);
            viewHolder.mActionTime = (TextView) view.findViewById(R.id.action_time);
            viewHolder.mItemAction = (TextView) view.findViewById(R.id.item_action);
            viewHolder.mItemSessionId = (TextView) view.findViewById(R.id.item_session_id);
            viewHolder.mQuery = (Button) view.findViewById(R.id.query);
            viewHolder.mInfoDesc = (Button) view.findViewById(R.id.info_desc);
            viewHolder.mErrorCode = (TextView) view.findViewById(R.id.error_code);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        Session item = mList.get(i);


        viewHolder.mActionTime.setText(mContext.getString(R.string.item_time, getTime(item.mActionTime)));
        viewHolder.mItemAction.setText(mContext.getString(R.string.item_action, item.mAction));
        viewHolder.mItemSessionId.setText(mContext.getString(R.string.item_session_id, item.mSessionId));
        // The int is concatenated with "" because the format argument is passed as a string.
        viewHolder.mErrorCode.setText(mContext.getString(R.string.item_error_code, "" + item.mErrorCode));
        // Nonzero codes are drawn in opaque red (ARGB 0xFFFF0000); the else branch restores the
        // normal colour so a recycled red row does not keep it.
        if (item.mErrorCode != 0) {
            viewHolder.mErrorCode.setTextColor(0xFFFF0000);
        } else {
            viewHolder.mErrorCode.setTextColor(mContext.getResources().getColor(R.color.list_item_text_color));
        }

        viewHolder.mInfoDesc.setOnClickListener(mOnInfoClickListener);
        viewHolder.mInfoDesc.setTag(item.toString());

        // Actions containing "QUERY" hide the query button but keep its space, so rows produced by
        // a query offer no further query.
        if (!TextUtils.isEmpty(item.mAction) && item.mAction.contains("QUERY")) {
            viewHolder.mQuery.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mQuery.setVisibility(View.VISIBLE);
        }

        viewHolder.mQuery.setTag(item);
        viewHolder.mQuery.setOnClickListener(mOnQueryClickListener);

        return view;
    }

    /**
     * Formats epoch milliseconds as year-month-day and 24-hour time in the device's default locale
     * and time zone, creating a new formatter on each call.
     */
    private String getTime(long time) {
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(new Date(time));
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        TextView mActionTime;
        TextView mItemAction;
        TextView mItemSessionId;
        TextView mErrorCode;
        Button mQuery;
        Button mInfoDesc;
    }

}
