/*
 * Fills a gem-product list inside a PurchaseFragment. Each row shows the product's gem grant and
 * price, plus a diamond image picked by position. A tap calls MainActivity.launchPurchase with the
 * product ID if the user is logged in, and opens AccountLoginActivity otherwise. The activity is
 * taken from the fragment at construction, so the fragment must already be attached to a
 * MainActivity then.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnefen.AccountLoginActivity;
import com.solnefen.MainActivity;
import com.solnefen.R;

import java.util.List;

public class PurchaseProductAdapter extends BaseAdapter
{

    private final String tag = this.getClass().getSimpleName();
    private LayoutInflater inflater;
    private PurchaseFragment fragment;
    private MainActivity activity;
    private int layoutResId;
    private List<PurchaseItem> products;
    private int count;
    /**
     * One value shared by all rows, not kept per row. Binding positions 0 to 5 overwrites it, and
     * other positions reuse the last value set by any row; for example, binding row 2 and then row
     * 7 gives row 7 chage_diamond_3.
     */
    int imageResId;

    public PurchaseProductAdapter(final PurchaseFragment fragment, final int layoutResId,
                                  final List<PurchaseItem> products)
    {
        this.fragment = fragment;
        // If the hosting activity is not a MainActivity, this cast throws ClassCastException when
        // the adapter is constructed.
        this.activity = (MainActivity) fragment.getActivity();
        this.inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
        this.products = products;
        this.count = products.size();
    }

    @Override
    public int getCount()
    {
        return this.products.size();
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

        ProductHolder productHolder = null;

        if (convertView == null) {
            convertView = this.inflater.inflate(this.layoutResId, parent, false);

            productHolder = new ProductHolder();

            productHolder.gemText = (TextView) convertView.findViewById(R.id.fragment_purchase_item_gem_text);
            productHolder.gemText.setText(String.valueOf(products.get(position).getGemGrant()));

            // レイアウトから画像配置
            productHolder.imageView = (ImageView) convertView.findViewById(R.id.fragment_purchase_item_image);

            productHolder.priceText = (TextView) convertView.findViewById(R.id.fragment_purchase_item_price_text);
            productHolder.priceText.setText(products.get(position).getPrice());
            convertView.setTag(productHolder);
        } else {
            productHolder = (ProductHolder) convertView.getTag();
        }

        // 位置ごとの画像。それ以外は前回の画像のまま
        switch (position) {
            case 0:
                imageResId = R.mipmap.chage_diamond_1;
                break;
            case 1:
                imageResId = R.mipmap.chage_diamond_2;
                break;
            case 2:
                imageResId = R.mipmap.chage_diamond_3;
                break;
            case 3:
                imageResId = R.mipmap.chage_diamond_4;
                break;
            case 4:
                imageResId = R.mipmap.chage_diamond_5;
                break;
            case 5:
                imageResId = R.mipmap.chage_diamond_6;
                break;
        }

        // Decoded from the fragment's resources on every bind, using whatever imageResId holds
        // after the switch.
        Bitmap imageBitmap = BitmapFactory.decodeResource(fragment.getResources(), imageResId);
        productHolder.imageView.setImageBitmap(imageBitmap);

        // --購入タップ
        convertView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //ProductIDを保存
                String productId = products.get(position).getProductId();

                // Login is checked first, so a logged-out tap opens AccountLoginActivity and no
                // purchase is started.
                if (AppHelper.isLoggedIn(activity)) {
                    // 購入処理の実行
                    activity.launchPurchase(productId);

                } else {
                    // アカウント->ログイン画面へ
                    Intent intent = new Intent(activity, AccountLoginActivity.class);
                    activity.startActivity(intent);
                }
                // Logged for every tap, whichever branch ran.
                AppLogger.info(tag + ": " + "productID->" + productId + " " + "type->" + products.get(position).getType() + " " + "price->" + products.get(position).getPrice() + " " + "gem_grant->" + products.get(position).getGemGrant());
            }
        });
        return convertView;
    }

    /**
     * Holder class holding view inflated from layout xml.
     */
    class ProductHolder
    {
        ImageView imageView;
        TextView gemText;
        TextView priceText;
    }
}
