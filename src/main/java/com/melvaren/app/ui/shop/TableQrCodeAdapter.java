/*
 * Feeds a ListView with one row per dining table, showing the table name and a QR code for that
 * table. Each row's URL is baseUrl with the table id and encoded name appended. The codes are
 * encoded lazily on AsyncTasks when a row is first bound and cached by position in bitmaps. Each
 * row's ImageView is tagged with its position, so a result that comes back after the view has been
 * reused for another row is cached but not drawn.
 */
package com.melvaren.app.ui.shop;

import com.melvaren.app.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.melvaren.app.util.BarcodeEncoder;
import com.melvaren.app.util.DensityUtils;
import com.melvaren.lib.modcore.model.DiningTable;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Description:桌位二维码adapter
 */
public class TableQrCodeAdapter extends BaseAdapter {
    //二维码大小
    private int qrSize;
    //桌位
    private List<DiningTable> tables = new ArrayList<>();
    /**
     * Parallel to tables and sized to it at construction; a null slot means the code has not been
     * generated yet or encoding failed.
     */
    private Bitmap[] bitmaps;
    private LayoutInflater inflater;
    //二维base信息
    private String baseUrl;

    public TableQrCodeAdapter(Context context,String baseUrl,List<DiningTable> tables) {
        this.inflater = LayoutInflater.from(context);
        this.baseUrl = baseUrl;
        // Copies the list so later changes to the caller's list do not change the row count that
        // bitmaps was sized for.
        this.tables.addAll(tables);
        this.bitmaps = new Bitmap[tables.size()];
        this.qrSize = DensityUtils.dpToPx(context, 200.0F);
    }

    public DiningTable getTable(int position){
        return tables.get(position);
    }

    public String buildQrUrl(int position){
        DiningTable table = getTable(position);
        // Region name and table name are joined and then URL-encoded with the platform default
        // charset; a region "A" and table "3" give "A3", and spaces become "+".
        String tableName = URLEncoder.encode(table.regionName + table.tableName);
        // Appends the parameters with "&", so a baseUrl of "...?s=1" and table 5 named A3 give
        // "...?s=1&tid=5&tn=A3".
        return String.format(Locale.CHINESE,"%s&tid=%d&tn=%s",baseUrl,table.tableID,tableName);
    }

    @Override
    public int getCount() {
        return tables.size();
    }

    @Override
    public Object getItem(int position) {
        return getTable(position);
    }

    @Override
    public long getItemId(int position) {
        return tables.get(position).tableID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_table_qr_code,parent,false);
            holder.tableNameTv = (TextView) convertView.findViewById(R.id.item_table_name_tv);
            holder.qrImageView = (ImageView) convertView.findViewById(R.id.item_table_qr_iv);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        //背景颜色
        if(position %2 == 0){
            convertView.setBackgroundResource(R.color.background);
        }else{
            convertView.setBackgroundResource(R.color.white);
        }
        //获取桌位
        DiningTable table = getTable(position);
        //设置名称
        String tableName = table.regionName + table.tableName;
        holder.tableNameTv.setText(tableName);
        //二维码图片
        Bitmap tableQrBitmap = bitmaps[position];
        // The position tag is set before any task starts, so onPostExecute can tell whether this
        // view still shows this row.
        holder.qrImageView.setTag(position);
        if(tableQrBitmap == null){
            //后台线程生成二维码,然后显示图片
            String url = buildQrUrl(position);
            // Clears the image a reused row may still show from its previous position.
            holder.qrImageView.setImageBitmap(null);
            // A new task is started each time a position without a cached bitmap is bound.
            new QrImageTask(url,position, holder.qrImageView).execute();
        }else{
            holder.qrImageView.setImageBitmap(tableQrBitmap);
        }
        return convertView;
    }

    private static class ViewHolder{
        TextView tableNameTv;
        ImageView qrImageView;
    }

    /*生成二维码图片*/
    private class QrImageTask extends AsyncTask<Void,Void,Bitmap>{

        private String url;
        private int position;
        private WeakReference<ImageView> imageViewRef;

        public QrImageTask(String url,int position, ImageView qrImageView) {
            this.url = url;
            this.position = position;
            this.imageViewRef = new WeakReference<ImageView>(qrImageView);
        }
        @Override
        protected Bitmap doInBackground(Void... params) {
            Bitmap bitmap = null;
            try {
                // Uses the same 200dp size as the single shop code; qrSize is fixed after
                // construction, so it is read here off the main thread.
                bitmap = BarcodeEncoder.encodeBitmap(url, qrSize, qrSize);
            } catch (WriterException e) {
                // On failure null is returned, nothing is cached, and the row tries again the next
                // time it is bound.
                Log.d("mmr", "二维码生成失败");
            }
            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            //显示图片
            if(bitmap != null){
                // The bitmap is cached even when the view has moved on, so the row shows it
                // immediately when it is bound again.
                bitmaps[position] = bitmap;
                ImageView imageView = imageViewRef.get();
                // Draws only if the view has not been collected and its tag still equals this
                // task's position.
                if(imageView != null && Integer.valueOf(position).equals(imageView.getTag())){
                    imageView.setImageBitmap(bitmap);
                }
            }
            super.onPostExecute(bitmap);
        }
    }
}
