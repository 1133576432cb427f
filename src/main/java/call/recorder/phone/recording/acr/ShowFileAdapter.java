package call.recorder.phone.recording.acr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import call.recorder.phone.recording.R;
import call.recorder.phone.recording.entity.FileInfo;

import java.util.List;

/**
 * Folder rows of FileManagerSDActivity. It shows the caller's list itself (not a copy), which the
 * activity refills in place before notifying.
 */
public class ShowFileAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final List<FileInfo> mList;

    public ShowFileAdapter(Context context, List<FileInfo> list) {
        mInflater = LayoutInflater.from(context);
        mList = list;
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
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
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.show_file_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.file_name_tv)).setText(mList.get(position).getFileName());
        return convertView;
    }
}
