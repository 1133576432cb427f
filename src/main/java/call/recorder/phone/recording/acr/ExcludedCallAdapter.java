/*
 * Binds a list of ExcludedContact rows to views that show a name, a phone number and a checkbox.
 * The adapter keeps its own list, filled by copying in setList. The contact objects themselves are
 * shared with the caller, so flags the caller sets on them (isShowCheckBox, isChecked) appear on
 * the next getView.
 */
package call.recorder.phone.recording.acr;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.entity.ExcludedContact;

import java.util.ArrayList;
import java.util.List;

public class ExcludedCallAdapter extends BaseAdapter{
    private Context mContext;
    /**
     * Never reassigned, so the null check in getCount always finds a list.
     */
    private List<ExcludedContact> mList = new ArrayList<>();
    private LayoutInflater mInflater;

    public ExcludedCallAdapter(Context context){
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return mList !=null ? mList.size():0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView = mInflater.inflate(R.layout.excluded_item_layout,parent,false);
            holder = new ViewHolder();
            holder.nameView = (TextView)convertView.findViewById(R.id.excluded_contact_name);
            holder.phoneView = (TextView)convertView.findViewById(R.id.excluded_contact_phone);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.exclude_checkbox);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        ExcludedContact exContacts = mList.get(position);
        if(exContacts.isShowCheckBox){
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checked state is applied whether the box is shown or hidden, so a recycled row
            // never keeps another contact's state.
            holder.checkBox.setChecked(exContacts.isChecked);
        }else{
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setChecked(exContacts.isChecked);
        }
        // When a contact has no name, its number appears on both lines.
        if(TextUtils.isEmpty(exContacts.contactName)){
            holder.nameView.setText(exContacts.contactPhone);
        }else{
            holder.nameView.setText(exContacts.contactName);
        }
        holder.phoneView.setText(exContacts.contactPhone);
        return convertView;
    }

    /**
     * Copies the elements instead of keeping the given list, so later changes to the caller's list
     * are not seen until setList is called again. A null argument leaves the contents untouched,
     * an empty one clears them, and nothing is redrawn until notifyDataSetChanged.
     */
    public void setList(List<ExcludedContact> list) {
        if(list==null) return;
        mList.clear();
        mList.addAll(list);
    }

    private class ViewHolder{
        TextView nameView;
        TextView phoneView;
        CheckBox checkBox;
    }

}
