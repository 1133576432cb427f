/*
 * Binds SpecialContact entries to ListView rows. Each row shows the name, or the phone when there
 * is no name, then the phone, plus a checkbox that appears only while the item's isShowCheckBox
 * flag is set. The adapter keeps its own list, refilled by setList. Only references are copied, so
 * flag changes made on items returned by getItem reach the caller's objects. Rows are recycled
 * through a ViewHolder stored in each view's tag.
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
import call.recorder.phone.recording.entity.SpecialContact;

import java.util.ArrayList;
import java.util.List;

public class SpeciallistAdapter extends BaseAdapter {
    /**
     * Refilled in place by setList rather than replaced.
     */
    private List<SpecialContact> mList = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;

    private class ViewHolder {
        TextView nameView;
        TextView phoneView;
        CheckBox checkBox;
    }

    public SpeciallistAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        if (mList != null) {
            return mList.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, so an item's id changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.excluded_item_layout, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameView = (TextView)convertView.findViewById(R.id.excluded_contact_name);
            viewHolder.phoneView = (TextView)convertView.findViewById(R.id.excluded_contact_phone);
            viewHolder.checkBox = (CheckBox)convertView.findViewById(R.id.exclude_checkbox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        SpecialContact contact = mList.get(position);
        // The checked state is applied in both branches so a recycled row never keeps the previous
        // item's tick.
        if (contact.isShowCheckBox) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            viewHolder.checkBox.setChecked(contact.isChecked);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.checkBox.setChecked(contact.isChecked);
        }

        // Unnamed contacts, such as numbers typed in by hand, show the phone in the name slot as
        // well.
        if (TextUtils.isEmpty(contact.contactName)) {
            viewHolder.nameView.setText((contact.contactPhone));
        } else {
            viewHolder.nameView.setText(contact.contactName);
        }

        viewHolder.phoneView.setText(contact.contactPhone);
        return convertView;
    }


    /**
     * A null argument leaves the current rows untouched. Otherwise the rows become a copy of the
     * given list, so later changes to the caller's list only show after another setList call.
     */
    public void setList(List<SpecialContact> mList) {
        if (mList == null) {
            return;
        }
        this.mList.clear();
        this.mList.addAll(mList);
    }
}
