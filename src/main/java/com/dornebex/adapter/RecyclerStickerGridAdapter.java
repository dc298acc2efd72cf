/*
 * Lays out a grid of stickers in a RecyclerView from parallel arrays indexed by adapter position.
 * mStikerId[i] names the sticker and mStickerSize[i] holds its {width, height}, while the package
 * id comes from mStikerData[0]. Binding loads each thumbnail through StikerImageLoader and stores
 * the position as the image view's tag. A tap reads that tag back, builds a JSON sticker message
 * with createJsonMessage and passes it to the listener's onStickerSend.
 */
package com.dornebex.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dornebex.media.StikerImageLoader;
import com.dornebex.media.ThumbnailLoader;
import com.dornebex.view.ChatsBottomBarView;
import com.obbenex.paytrenmessenger.R;

import org.json.JSONException;
import org.json.JSONObject;

public class RecyclerStickerGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context mContext;
    private String[] mStikerId;
    private String[] mStikerData;
    private int[][] mStickerSize;
    private ThumbnailLoader mThumbnailLoader = null;
    private StikerImageLoader mStickerLoader;
    private ChatsBottomBarView.onAttachmentClickListener mStickerListener;
    private String mStickerPackageId;

    public RecyclerStickerGridAdapter(Context activity, String[] stikerId, String[]stickerData, int[][] stickerSize, StikerImageLoader mImageLoader,ChatsBottomBarView.onAttachmentClickListener stickerListener) {
        this.mContext = activity;
        this.mStikerId = stikerId;
        this.mStikerData = stickerData;
        this.mStickerSize = stickerSize;
        this.mStickerLoader = mImageLoader;
        this.mStickerListener = stickerListener;

    }
    @Override
    public int getItemCount() {
        // The count comes from the id array, so mStickerSize must have at least as many rows for
        // the click path to work.
        return mStikerId.length;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerItemHolder vHolder = (StickerItemHolder) holder;
        String idStiker = mStikerId[position];
        ImageView iv_ic_sticker = vHolder.getIv_ic_sticker();
        if(mStickerLoader != null)
            mStickerLoader.loadImage(idStiker, iv_ic_sticker,true);
        // The position is read from the view's tag at click time rather than captured here, so a
        // recycled view sends the sticker from its latest binding.
        vHolder.getIv_ic_sticker().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag();
                if (mStikerId.length != 0){
                    String jsonData = createJsonMessage(position);
                    if(jsonData != null){
                        mStickerListener.onStickerSend(jsonData);
                    }
                }
            }

        });
        // Set on every bind, keeping the tag in step with the current position.
        iv_ic_sticker.setTag(position);

    }

    /**
     * Builds the message for one sticker, or returns null when any array is null or a put throws.
     * Example: at position 2 with mStickerSize[2] = {128, 96}, stickerWidth is 128 and
     * stickerHeight is 96. The package id is mStikerData[0] whatever the position.
     */
    protected String createJsonMessage(int position) {
        String sticker = null;
        if(mStickerSize != null && mStikerData != null && mStikerId != null){
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("stickerPackageId", mStikerData[0]);
				jsonObj.put("stickerId", mStikerId[position]);
				jsonObj.put("stickerHeight", mStickerSize[position][1]);
				jsonObj.put("stickerWidth", mStickerSize[position][0]);
			} catch (JSONException e) {
				e.printStackTrace();
				return sticker;
			}
			sticker = jsonObj.toString();
        }
		return sticker;
	}

	@Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's layout params but without attaching, because RecyclerView
        // attaches item views itself.
        View row =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sticker_grid ,parent,false);
        RecyclerView.ViewHolder itemHolder = new StickerItemHolder(row);
        return itemHolder;
    }

    // item holder
    public class StickerItemHolder extends RecyclerView.ViewHolder {
        private ImageView iv_ic_sticker;
        public StickerItemHolder(View itemView) {
            super(itemView);
            // Caches the image view once per holder, so binding needs no further lookups.
            iv_ic_sticker = (ImageView) itemView.findViewById(R.id.iv_pic);

        }

        public ImageView getIv_ic_sticker() {
            return iv_ic_sticker;
        }
    }

}
