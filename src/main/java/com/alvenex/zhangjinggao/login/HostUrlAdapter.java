/*
 * Shows each host entry as a row reading name-orgName with a checkbox, and lets the user pick one
 * of them. The choice is written straight into the static fields currentServiceUrl and
 * currentOrgId of SafetyServiceLoginActivity. Every bind reads those fields back to decide which
 * row is checked. After a click, notifyDataSetChanged rebinds all rows so that only the new match
 * stays checked.
 */
package com.alvenex.zhangjinggao.login;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alvenex.zhangjinggao.R;
import com.alvenex.zhangjinggao.bean.HostUrlBean;

import java.util.List;

public class HostUrlAdapter extends RecyclerView.Adapter<HostUrlAdapter.UrlViewHolder> {

    private Context context;
    private List<HostUrlBean> urls;
    private int selectedIndex = -1;
    /**
     * Taken from the activity's static org id when the adapter is built. A row counts as selected
     * only when both its service URL and its org id match, so two entries that share a URL stay
     * distinct.
     */
    private String selectedOrgId = SafetyServiceLoginActivity.currentOrgId;

    public HostUrlAdapter(Context context, List<HostUrlBean> urls) {
        this.context = context;
        this.urls = urls;
    }

    @Override
    public UrlViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(context).inflate(R.layout.item_url_choose, parent, false);
        return new UrlViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(UrlViewHolder holder, final int position) {
        // Scans the whole list on every bind to find the row that matches the current URL and org.
        // If several rows match, the last index wins.
        for (int i = 0; i < urls.size(); i++) {
            if (SafetyServiceLoginActivity.currentServiceUrl.equals(urls.get(i).getServiceUrl()) && selectedOrgId.equals(urls.get(i).getOrgId())) {
                selectedIndex = i;
            }
        }
        if (position == selectedIndex) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }
        holder.urlText.setText(urls.get(position).getName() + "-" + urls.get(position).getOrgName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already checked does nothing, so state changes only on a
                // new pick.
                if (!holder.checkBox.isChecked()) {
                    selectedOrgId = urls.get(position).getOrgId();
                    SafetyServiceLoginActivity.currentServiceUrl = urls.get(position).getServiceUrl();
                    SafetyServiceLoginActivity.currentOrgId = urls.get(position).getOrgId();
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Log.d("URLSIZE", "getItemCount: " + urls.size());
        return urls.size();
    }


    class UrlViewHolder extends RecyclerView.ViewHolder {
        TextView urlText;
        CheckBox checkBox;

        public UrlViewHolder(View itemView) {
            super(itemView);
            urlText = itemView.findViewById(R.id.url);
            checkBox = itemView.findViewById(R.id.checkbox_url);
        }
    }
}
