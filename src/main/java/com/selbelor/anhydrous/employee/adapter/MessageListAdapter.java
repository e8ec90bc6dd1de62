/*
 * Lists messages as rows of date-time, title and content, and opens MessageDetailActivity with the
 * message id when a row is tapped. Each bind attaches a new listener to the row's convertView that
 * captures that row's bean, so a reused row view always opens the record it currently shows.
 */
package com.selbelor.anhydrous.employee.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selbelor.anhydrous.employee.R;
import com.selbelor.anhydrous.employee.activity.mine.MessageDetailActivity;
import com.selbelor.anhydrous.employee.domain.InfoBean;
import com.selbelor.anhydrous.employee.framework.BaseViewHolder;
import com.selbelor.anhydrous.employee.framework.MyBaseAdapter;

import java.util.List;

public class MessageListAdapter extends MyBaseAdapter<InfoBean> {
    public MessageListAdapter(Context mContext, List<InfoBean> datas) {
        super(mContext, datas);
    }

    @Override
    public BaseViewHolder createViewHolder() {
        return new MessageViewHolder();
    }

    @Override
    public void initItemView(BaseViewHolder viewHolder, View convertView) {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        holder.tv_date_time = convertView.findViewById(R.id.tv_date_time);
        holder.tv_msg_title = convertView.findViewById(R.id.tv_msg_title);
        holder.tv_msg_desc = convertView.findViewById(R.id.tv_msg_desc);
    }

    @Override
    public void initItemData(BaseViewHolder viewHolder, int position) {
        MessageViewHolder holder = (MessageViewHolder) viewHolder;
        final InfoBean infoBean = datas.get(position);

        // Trim the year and seconds off long timestamps
        String time = infoBean.createTime;
        // For a yyyy-MM-dd HH:mm:ss string (19 characters), characters 5 to 15 are kept, giving
        // MM-dd HH:mm. Strings of 16 characters or fewer are shown as they are, and a null
        // createTime throws here.
        if (time.length() > 16) {
            time = time.substring(5, 16);
        }
        holder.tv_date_time.setText(time);
        holder.tv_msg_title.setText(infoBean.title);
        holder.tv_msg_desc.setText(infoBean.content);

        // The listener captures infoBean rather than position, so no lookup into datas happens
        // when the row is tapped.
        holder.convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ctx.startActivity(new Intent(ctx, MessageDetailActivity.class)
                        .putExtra("id", infoBean.id));
            }
        });

    }

    @Override
    public View getItemView() {
        return View.inflate(ctx, R.layout.listitem_message_item, null);
    }

    private class MessageViewHolder extends BaseViewHolder {
        TextView tv_date_time;
        TextView tv_msg_title;
        TextView tv_msg_desc;
    }
}
