/*
 * Shows character products as list rows. Each row shows the product's list image from the
 * activity's files directory, an off badge for the dummy -99999 entry, and a coin or diamond
 * exchange mask with its point count. A row click goes back to the activity: exchangeable products
 * record the product selected at the activity's view rank and open an exchange dialog, while other
 * products are selected directly. canExchange decides both the mask drawn by bindExchangeInfo and
 * the branch taken on click, so the two agree for every row. Each click also writes a debug log
 * line and two select-content events.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnefen.R;
import com.solnefen.activity_super.BaseCharaCreateActivity;
import com.solnefen.fragment.ModalProductExchangeFragment;
import com.solnefen.model.CharacterProductModel;
import com.solnefen.model.dao.CharacterProductModelDAO;

import java.util.List;
import java.util.Map;

public class CharaProductAdapter extends BaseAdapter {
	private int count;
	private BaseCharaCreateActivity activity;
	private List<CharacterProductModel> products;
	private LayoutInflater inflater;
	private int layoutId;

	/**
	 * Class simple name, used as the prefix of the debug log line written on click.
	 */
	private final String tag = getClass().getSimpleName();

	public CharaProductAdapter(BaseCharaCreateActivity activity, int layoutId, List<CharacterProductModel> products) {
		this.activity = activity;
		inflater = (LayoutInflater) this.activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		this.layoutId = layoutId;
		this.products = products;
		count = products.size();
	}

	public int getCount() {
		return products.size();
	}

	public Object getItem(int arg0) {
		return null;
	}

	public long getItemId(int arg0) {
		return 0;
	}

	class ViewHolder {
		ImageView image, offBadge,maskImage;
		TextView maskText;
		RelativeLayout maskWrap;
	}

	/**
	 * The mask is shown only when canExchange accepts the type. Type 1 gets the coin image and
	 * type 2 the diamond image, both with exchange_point_num as text. canExchange is true only for
	 * types 1 and 2, so the visible branch always sets the mask. Otherwise the wrap is hidden, so
	 * a recycled row drops its previous mask.
	 */
	private void bindExchangeInfo(int exchangeType,ViewHolder h,int pos)
	{
		if(exchangeType>0 && canExchange(exchangeType,products.get(pos).product_id)){
			switch(products.get(pos).exchange_type){
				case 1:
					h.maskWrap.setVisibility(View.VISIBLE);
					h.maskImage.setImageResource(R.mipmap.chage_coin_1);
					h.maskText.setText(String.valueOf(products.get(pos).exchange_point_num));
					break;
				case 2:
					h.maskWrap.setVisibility(View.VISIBLE);
					h.maskImage.setImageResource(R.mipmap.chage_diamond_1);
					h.maskText.setText(String.valueOf(products.get(pos).exchange_point_num));
					break;
			}
		}else{
			h.maskWrap.setVisibility(View.GONE);
		}
	}

	/**
	 * Type 1 is exchangeable unless AppHelper.isReleaseProduct reports the id or the monthly
	 * member flag is set. Type 2 checks only isReleaseProduct. Any other type, including 0 or
	 * negative, returns false. Example: a type 1 product not reported by isReleaseProduct is
	 * exchangeable for a non-member but not for a member.
	 */
	private boolean canExchange(int exchangeType,int productId )
	{
		switch(exchangeType){
			case 1:
				if(AppHelper.isReleaseProduct(productId) || AppHelper.isMonthlyMemberFlag() ){
					return false;
				}

				return true;
			case 2:

				if( AppHelper.isReleaseProduct(productId)){
					return false;
				}
				return true;
		}
		return false;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

        // アプリの中にあるファイルパスを算出
		String path = activity.getFilesDir() + "/" + products.get(position).main_list_image;

		if (convertView == null) {
			convertView = inflater.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView
					.findViewById(R.id.common_chara_select_list_item_img);
			holder.offBadge = (ImageView) convertView
					.findViewById(R.id.common_chara_select_list_item_off);
			holder.maskWrap = (RelativeLayout)convertView.findViewById(R.id.common_chara_select_list_item_mask_wrap);
			holder.maskImage = (ImageView) convertView
					.findViewById(R.id.common_chara_select_list_item_mask_img);
			holder.maskText = (TextView) convertView.findViewById(R.id.common_chara_select_list_item_mask_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The -99999 id marks the dummy "no product" entry: it shows the off badge and no image.
		// Other products hide the badge, so a recycled row shows neither of its previous item.
		if (products.get(position).product_id == -99999) {

			holder.offBadge.setVisibility(View.VISIBLE);
			holder.image.setImageBitmap(null);
		} else {
			holder.offBadge.setVisibility(View.GONE);
			Bitmap bmpImg = BitmapFactory.decodeFile(path);
			holder.image.setImageBitmap(bmpImg);
		}

		// Called on every bind, so the mask state follows the current position even in a recycled
		// row.
		bindExchangeInfo(products.get(position).exchange_type,holder,position);

		// A new listener is set on each bind. It captures position and reads the product from the
		// list at click time.
		final View.OnClickListener onItemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final int parent_category_id = products.get(position).parent_category_id;
				final int category_id = products.get(position).category_id;
				final int product_id = products.get(position).product_id;
				final String name = products.get(position).name;

				//商品画像タップ時の処理
				if(canExchange(products.get(position).exchange_type,products.get(position).product_id)){
					// Only this exchange path sets immediateUpdate on the activity; the
					// direct-select path below leaves it unchanged.
					activity.immediateUpdate = true;

					//選択しているプロダクトのview_rankを取得
					String viewRank = activity.getViewRank();
					//選択しているプロダクト一覧を取得
					Map<String,Integer> selectedProducts = activity.getSelectedProducts();

					// With no view rank, nothing is selected and no dialog opens, but the logging
					// after this block still runs.
					if(viewRank != null)
					{
						CharacterProductModel currentProduct = null;
						CharacterProductModelDAO productDao=null;
						// selectedProducts is keyed by the view rank as a string. When a product
						// is held there, it is loaded by id through the DAO. Otherwise a dummy
						// model with id -99999 and the tapped product's view_rank and
						// view_rank_sub is used, the same id that getView draws with the off
						// badge.
						if(selectedProducts.containsKey(String.valueOf(viewRank)) ){
							//選択しているプロダクトがある場合
							int current_product_id = selectedProducts.get(String.valueOf(viewRank) ).intValue();

							productDao = new CharacterProductModelDAO();
							currentProduct = productDao.findByProductID(current_product_id);

						}else{
							//選択しているプロダクトがないので、ダミーを入れる。
							currentProduct = new CharacterProductModel();
							currentProduct.product_id = -99999;

							currentProduct.view_rank = products.get(position).view_rank;
							currentProduct.view_rank_sub = products.get(position).view_rank_sub;
						}
						// The activity selects the tapped product before the dialog is shown. The
						// dialog receives both the product previously at this rank and the tapped
						// one.
						activity.selectProduct(products.get(position));


						new ModalProductExchangeFragment(activity,currentProduct,products.get(position)).show(activity.getFragmentManager(),null);
					}

				}else{
					// For non-exchangeable products, the activity's selected category id is set to
					// the product id, and then the product is selected.
					activity.setSelectedCategoryId(product_id);
					activity.selectProduct(products.get(position));
				}

				AppLogger.debug(tag + ":product_id:" + products.get(position).product_id
						+ " name:" + products.get(position).name
						+ " category_id:" + products.get(position).category_id
						+ " parent_category_id:"
						+ products.get(position).parent_category_id
						+ " rank:" + products.get(position).rank
						+ " view_rank:" + products.get(position).view_rank
						+ "exchange_type:" + products.get(position).exchange_type
						+ "exchange_point_num:" + products.get(position).exchange_point_num

				);

				//ログ
				AppHelper.logSelectContentEvent(activity, "ProductSum", product_id+":"+name, "プロダクトクリック");
				// Each click sends two events. One counts all product clicks, and the other groups
				// clicks by main and sub category ids. Both use "product_id:name" as the content
				// value.
				AppHelper.logSelectContentEvent(activity, "MainID:" + parent_category_id + " SubID:" + category_id , product_id+":"+name, "カテゴリ別プロダクトクリック");
			}
		};
		convertView.setOnClickListener(onItemClickListener);

		return convertView;
	}
}
