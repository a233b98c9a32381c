/*
 * ListView adapter that shows PdfItem entries as rows with the name and a size string built by
 * AppUtils.bytes2String. Rows are inflated once and reused through convertView. A ViewHolder
 * stored as the view tag avoids repeating findViewById on every call.
 */
package pdflist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renrirel.knownuggetssdk.AppResources;
import com.renrirel.knownuggetssdk.modelClasses.PdfItem;
import com.renrirel.knownuggetssdk.utils.AppUtils;

import java.util.List;

public class PdfListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Elements must be PdfItem, because getView casts each one.
     */
    private List items;

    public PdfListAdapter(Context context, List items) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new row is inflated and its
        // holder is attached as the tag. Otherwise the tag set here is read back.
        if (convertView == null) {
            convertView = inflater.inflate(AppResources.layout.pdf_list_item, null);
            holder = new ViewHolder();

            holder.nameView = convertView.findViewById(AppResources.id.tvPdfName);
            holder.sizeView = convertView.findViewById(AppResources.id.tvPdfSize);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nameView.setText(((PdfItem)items.get(position)).getName());
        holder.sizeView.setText(AppUtils.bytes2String(((PdfItem)items.get(position)).getSize()));

        return convertView;
    }

    static class ViewHolder {
        TextView nameView;
        TextView sizeView;
    }
}
