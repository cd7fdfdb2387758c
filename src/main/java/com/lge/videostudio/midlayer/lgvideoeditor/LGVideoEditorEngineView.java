/*
 * Subclasses the native engine view so an optional listener hears when its SurfaceTexture is
 * destroyed; the base class handles the event first and its return value is passed back unchanged.
 */
package com.lge.videostudio.midlayer.lgvideoeditor;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorEngineViewInterface;
import com.lge.videostudio.midlayer.lgvideoeditorinterface.LGVideoEditorOnSurfaceDestroyListenerInterface;
import com.lanlaza.nexeditorsdk.nexEngineView;

public class LGVideoEditorEngineView extends nexEngineView implements
		LGVideoEditorEngineViewInterface {

	private LGVideoEditorOnSurfaceDestroyListenerInterface mListener = null;

	public LGVideoEditorEngineView(Context context) {
		super(context);
	}

	/**
	 * Replaces any earlier listener; passing null stops the notifications.
	 */
	public void setOnSurfaceTextureDestroyedListener(LGVideoEditorOnSurfaceDestroyListenerInterface listener) {
		mListener = listener;
		return;
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		boolean ret = super.onSurfaceTextureDestroyed(surface);
		if (mListener != null) {
			mListener.onSurfaceTextureDestroyed(surface);
		}

		return ret;
	}

}
