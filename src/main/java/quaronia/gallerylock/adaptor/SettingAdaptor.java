/*
 * Binds a list of SettingModel rows to rows inflated from row_setting: each row gets the model's
 * title and summary and either a check box or no box. The check's state is read from MyPreff each
 * time the row is drawn.
 */
package quaronia.gallerylock.adaptor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import quaronia.gallerylock.R;
import quaronia.gallerylock.model.SettingModel;
import quaronia.gallerylock.pref.MyPreff;

import java.util.ArrayList;

/**
 * List adapter for the settings rows: title, summary and, on the uninstall-protection row, a check
 * that shows the stored state.
 */
public class SettingAdaptor extends BaseAdapter {
    Context context;
    ArrayList<SettingModel> settingList;
    MyPreff myPreff;

    public SettingAdaptor(Context c, ArrayList<SettingModel> settingList) {
        context = c;
        this.settingList = settingList;
        // Created once here and asked in getView each time the check row is drawn.
        myPreff = new MyPreff(c);
    }

    public int getCount() {
        // The row count follows the list passed to the constructor. The list is held by reference,
        // so items added to it later show after the list view redraws.
        return settingList.size();
    }

    public Object getItem(int i) {
        return null;
    }

    public long getItemId(int i) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false because the list view adds the row itself. The parent only
        // supplies layout params.
        View rowView = inflater.inflate(R.layout.row_setting, parent, false);
        SettingModel settingModel = settingList.get(position);
        ((TextView) rowView.findViewById(R.id.title)).setText(settingModel.getTitle());
        ((TextView) rowView.findViewById(R.id.summary)).setText(settingModel.getSummary());
        CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.check);
        // A checkState of 1 shows the stored uninstall-protection flag. Any other value hides the
        // box entirely, so only the marked row has a check.
        if (settingModel.getCheckState() == 1)
            checkBox.setChecked(myPreff.isUninstallProtect());
        else
            checkBox.setVisibility(View.GONE);
        return rowView;
    }
}
