/*
 * Shows a stage-wide square avatar over an opaque black overlay, and a click on either the overlay
 * or the image closes it. The constructor builds the actor tree once, hidden, and adds it to the
 * stage. show makes it visible, puts in any cached drawable for the id as a placeholder, then
 * requests a larger image from a URL chosen per platform. The remote pixmap arrives through a
 * callback and is applied on the render thread, cropped to a square the size of the image actor.
 * mIsShowing follows show and close.
 */
package com.lordalin.adivinapp.screens.modals;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lordalin.adivinapp.enums.Analytics;
import com.lordalin.adivinapp.services.JedisService;
import com.lordalin.adivinapp.ui.OverlayerActor;
import com.lordalin.adivinapp.utils.Cache;
import com.lordalin.adivinapp.utils.Callback;
import com.lordalin.adivinapp.utils.ImageUtils;
import com.lordalin.adivinapp.utils.LogUtil;
import com.lordalin.adivinapp.utils.ScreenManager;
import com.lordalin.adivinapp.utils.Tools;

public class FbImageModal {
	public Callback<Object> callback;
	private Stage mStage;
	private Group mModalGroup;
	private Group mModal;
	private boolean mIsShowing;
	private LoadingModal mLoadingScene;
    /**
     * Stage width truncated to an int, used both as the image's side and as the pixel size asked
     * for in the request URL.
     */
    private int SIZE;
    private Image mAvatarImage;

	public FbImageModal(final Stage pStage) {
		this.mStage = pStage;
		mModalGroup = new Group();
		
		// The overlay is fully opaque and covers the whole stage, and it shares the image's
		// listener, so a click anywhere closes the modal.
		OverlayerActor overlayerActor = new OverlayerActor(0, 0, mStage.getWidth(), mStage.getHeight(), new Color(0, 0, 0, 1));
		ClickListener listener = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				FbImageModal.this.close();
			}
		};
		overlayerActor.addListener(listener);

		SIZE = (int) mStage.getWidth();
		
		float modalX = mStage.getWidth()/2;
		float modalY = mStage.getHeight()/2;

		LogUtil.i("SIZE: " + SIZE);
		
		mModal = new Group();
		// The modal's origin is the stage centre and the image is offset by minus half its size.
		// For a 720x1280 stage the modal sits at (360,640) and the image at (-360,-360) inside it,
		// covering 0..720 across and 280..1000 up.
		mModal.setPosition(modalX, modalY);
		mModal.setWidth(mStage.getWidth());
		mModal.setHeight(mStage.getWidth());
		mAvatarImage = new Image();
		mAvatarImage.setWidth(SIZE);
		mAvatarImage.setHeight(SIZE);
		mAvatarImage.setPosition(-mAvatarImage.getWidth() /2, -mAvatarImage.getHeight()/2);
		mAvatarImage.addListener(listener);
		mModal.addActor(mAvatarImage);

		mLoadingScene = new LoadingModal(mStage);
		
		mModalGroup.addActor(overlayerActor);
		mModalGroup.addActor(mModal);
		mModalGroup.setVisible(false);
		mModalGroup.setName("fb_modal");
		mStage.addActor(mModalGroup);

        // In scene2d an index past the stage's actor count puts the group last, so it draws above
        // actors added earlier.
        mModalGroup.setZIndex(300);
        
	}
	
	
	public void show(String fbId) {
		mIsShowing = true;
		
		mModalGroup.setVisible(true);
		
		// Clearing first keeps an earlier avatar from showing while the new one loads. A cached
		// small avatar, if present, fills in until the download lands.
		mAvatarImage.setDrawable(null);
        TextureRegionDrawable trd = Cache.imagesCache.get(fbId);
		if (trd != null)
            mAvatarImage.setDrawable(trd);

        loadBigAvatarFromFacebook( fbId );
		
	}
	
	
	
	public void close() {
		mIsShowing = false;

		mModalGroup.setVisible(false);
		
		mLoadingScene.close();
	}
	
	
	public void dispose() {
		mModalGroup.remove();
	}
	
	public boolean isShowing() {
		return mIsShowing;
	}
	
	public void setZIndex(int index) {
		mModalGroup.setZIndex(index);
	}

	
	public void loadBigAvatarFromFacebook(final String facebookId) {

		String url = "http://graph.facebook.com/"+facebookId+"/picture?width=" + SIZE;
		if( ( Tools.isIOS() || Tools.isDesktop() ) ){
			url = "http://avatars.example/image/get?fb_id="+facebookId+"&w="+SIZE+"&h="+SIZE;
        }else if ( Tools.isHtml5() ){
            // replace puts the id into the path template before the width is appended.
            url = JedisService.getBaseUrl()+"/fb/%s/picture?width=".replace("%s", facebookId) + SIZE;
        }
		LogUtil.i("Getting fb image for: "+url);
		try {
			ScreenManager.getPlatformUtils().getRemotePixmap(url, new Callback<Pixmap>() {
				@Override
				public void onCallback(final Pixmap pPixmap) {
					LogUtil.i("Got to callback");
					// The pixmap callback may run off the render thread, and textures have to be
					// built on it, so the work is posted to the render thread.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// A null pixmap changes nothing, so the image keeps the cached
							// placeholder or stays empty.
							if (pPixmap != null) {
								TextureRegion tr = ImageUtils.getCroppedSquareTextureRegion(pPixmap, (int) mAvatarImage.getWidth(), (int) mAvatarImage.getHeight());
								// Frees the pixmap's native memory once the cropped region has
								// been built from it.
								pPixmap.dispose();
								mLoadingScene.close();
								
								mAvatarImage.setDrawable(new TextureRegionDrawable(tr));
								ScreenManager.getPlatformUtils().trackEvent(Analytics.PROFILE.toString(), "Facebook big avatar shown", "Success");
							}
						}
					});
				}
			});

			LogUtil.i("loading facebook image.");
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}
	

	public void toFront() {
		mModalGroup.toFront();
		mLoadingScene.toFront();
	}
	
	/**
	 * Detaches the image and the modal from their parents and the group from the stage.
	 */
	public void remove() {
		mAvatarImage.remove();
		mModal.remove();
		mModalGroup.remove();
	}

}
