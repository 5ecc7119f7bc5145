/*
 * Fills a list of exchangeable point products. Each row shows a product's exchange_point and
 * comsume_gem values, plus a list image chosen by row position. A tap opens the login screen if
 * the user is not logged in. If AppHelper.hasEnoughGems rejects the item's comsume_gem, it shows
 * an alert. Otherwise it opens PointExchangeModalFragment with the product and a modal image
 * picked by the same position. Views and per-row data live in a PointExchangeHolder stored as the
 * view's tag.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.AccountLoginActivity;
import com.solnefen.MainActivity;
import com.solnefen.R;
import com.solnefen.fragment.PointExchangeModalFragment;
import com.solnefen.model.PointProductModel;

import java.util.List;

public class PointExchangeAdapter extends BaseAdapter
{
    private final String tag = this.getClass().getSimpleName();
    private LayoutInflater inflater;
    private int layoutResId;
    private MainActivity activity;
    private List<PointProductModel> items;
    private int count;

    public PointExchangeAdapter(final MainActivity activity, final int layoutResId, final List<PointProductModel> items)
    {
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
        this.items = items;
        this.count = items.size();
    }

    @Override
    public int getCount()
    {
        return this.items.size();
    }

    @Override
    public Object getItem(final int position)
    {
        return null;
    }

    @Override
    public long getItemId(final int position)
    {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        PointExchangeHolder pointExchangeHolder = null;

        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutResId, parent, false);

            pointExchangeHolder = new PointExchangeHolder();

            // レイアウトから画像配置
            pointExchangeHolder.imageView = (ImageView) convertView
                    .findViewById(R.id.fragment_purchase_exchange_item_image);
            // coin
            pointExchangeHolder.coinText = (TextView) convertView
                    .findViewById(R.id.fragment_purchase_exchange_item_coin_text);

            // diamond
            pointExchangeHolder.gemImageView = (ImageView) convertView
                    .findViewById(R.id.fragment_purchase_exchange_item_gem_img);
            pointExchangeHolder.gemText = (TextView) convertView.findViewById(R.id.fragment_purchase_exchange_item_gem_text);
            convertView.setTag(pointExchangeHolder);
        } else {
            pointExchangeHolder = (PointExchangeHolder) convertView.getTag();

        }
        // Coin and gem texts, the item and both image IDs are set on every call, so a recycled row
        // shows and exchanges the product at its current position.
        pointExchangeHolder.coinText.setText(String.valueOf(items.get(position).exchange_point));
        pointExchangeHolder.gemText.setText(String.valueOf(items.get(position).comsume_gem));

        // The listener reads comsume_gem from this holder field but takes the product for the
        // modal and the log from items.get(position). Both refer to the same product because item
        // is reassigned on every bind.
        pointExchangeHolder.item = items.get(position);

        // 一覧用画像とモーダル用画像を設定
        switch (position) {

            case 0:
                pointExchangeHolder.imageResId = R.mipmap.chage_coin_1;
                pointExchangeHolder.modalImageResId = R.mipmap.change_coin_modal_img1;
                break;
            case 1:
                pointExchangeHolder.imageResId = R.mipmap.chage_coin_2;
                pointExchangeHolder.modalImageResId = R.mipmap.change_coin_modal_img2;
                break;
            case 2:
                pointExchangeHolder.imageResId = R.mipmap.chage_coin_3;
                pointExchangeHolder.modalImageResId = R.mipmap.change_coin_modal_img3;
                break;
            case 3:
                pointExchangeHolder.imageResId = R.mipmap.chage_coin_4;
                pointExchangeHolder.modalImageResId = R.mipmap.change_coin_modal_img4;
                break;
            case 4:
                pointExchangeHolder.imageResId = R.mipmap.chage_coin_5;
                pointExchangeHolder.modalImageResId = R.mipmap.change_coin_modal_img5;
                break;
            case 5:
                pointExchangeHolder.imageResId = R.mipmap.chage_coin_6;
                pointExchangeHolder.modalImageResId = R.mipmap.change_coin_modal_img6;
                break;
            default:
                pointExchangeHolder.imageResId = 0;
                pointExchangeHolder.modalImageResId = 0;
                break;
        }
        // Decoded on every bind, because the resource depends on the row's current position.
        Bitmap imageBitmap = BitmapFactory.decodeResource(activity.getResources(), pointExchangeHolder.imageResId);
        pointExchangeHolder.imageView.setImageBitmap(imageBitmap);
        // Final alias so the listener can read item and modalImageResId. A rebind replaces both
        // these fields and the listener itself.
        final PointExchangeHolder itemHolder = pointExchangeHolder;

        // フラグメント生成時に使用する。

        // --購入タップ
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ログイン後で購入処理を行う。
                if (AppHelper.isLoggedIn(activity)) {
                    if (AppHelper.hasEnoughGems(itemHolder.item.comsume_gem)) {
                        // 購入確認ダイアログの表示
                        new PointExchangeModalFragment(items.get(position), itemHolder.modalImageResId).show(activity
                                .getFragmentManager(), null);
                    } else {
                        AppHelper.showAlertDialog(activity, "alert_type_number_of_diamonds", null);
                    }
                } else {
                    Intent intent = new Intent(activity, AccountLoginActivity.class);
                    activity.startActivity(intent);
                }
                // Logged after the branch, for every tap whatever its outcome.
                Log.v(tag, "productID:" + items.get(position).product_id + " " + "交換コイン数:" + items.get(position).exchange_point + " " + "必要ダイヤ数:" + items.get(position).comsume_gem);

            }
        });

        return convertView;

    }

    /**
     * Holder class holding view inflated from layout xml.
     */
    class PointExchangeHolder
    {
        PointProductModel item;
        ImageView imageView;
        TextView coinText;
        TextView gemText;
        ImageView gemImageView;
        /**
         * The image handed to the confirmation modal, separate from the list image in imageResId;
         * both are 0 past row 5.
         */
        int modalImageResId;
        int imageResId;
    }
}
