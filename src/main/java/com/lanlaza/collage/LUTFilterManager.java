/*
 * Keeps a list of colour lookup-table (LUT) filters and produces a 512x512 LUT bitmap for each on
 * demand. Entries come from installed asset-package filter items (added by resolve in the
 * constructor) and from app assets registered as bitmap, cube or LG files, each getting an int id.
 * Each filter's getBitmap first checks a shared LRU cache keyed by that id, then loads and, when
 * needed, rearranges the pixels into the 512x512 layout. CollageLUT is an inner class, so every
 * filter uses the manager's context and cache. simulateLut applies a LUT bitmap to an image in
 * software.
 */
package com.lanlaza.collage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.lanlaza.app.common.nexasset.assetpackage.AssetItem;
import com.lanlaza.app.common.nexasset.assetpackage.AssetPackageReader;
import com.lanlaza.app.common.nexasset.assetpackage.ItemCategory;
import com.lanlaza.app.common.nexasset.assetpackage.ItemType;
import com.lanlaza.kminternal.kinemaster.config.EditorGlobal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

public class LUTFilterManager {


    private static final String LOG_TAG = "LUTFilterManager";
    private Context context;
    /**
     * Single shared instance, set by the first getInstance(Context) call.
     */
    static LUTFilterManager inst;
	private List<CollageLUT> collageLUTList = new ArrayList<CollageLUT>();
    /**
     * Shared id counter across all CollageLUT objects; the first filter gets 1 and each new one
     * takes the next value.
     */
    private static int ids = 1;
    /**
     * Capacity of the bitmap cache; LruCache counts each entry as size 1 unless sizeOf is
     * overridden, so this holds up to 10 LUT bitmaps.
     */
    private static int max_lut_entry = 10;
    private Object m_cacheLock = new Object();
    private LruCache<Integer,Bitmap> mLUTBmpCache;

    private LUTFilterManager(Context context){
        this.context = context;
        initLUTCache();
		// Cache must exist before any filter is created, since filters read and write it by id.
		resolve();

    }

    private void initLUTCache() {

        synchronized (m_cacheLock)
        {
            if(null == mLUTBmpCache) {
                mLUTBmpCache = new LruCache<Integer, Bitmap>(max_lut_entry) {

                    @Override
                    protected void entryRemoved(boolean evicted, Integer key, Bitmap oldValue, Bitmap newValue) {
                        Log.d(LOG_TAG,"The entry is being removed / key:"+ key);
                    }
                };

            }
        }
    }

	/**
	 * Copies the whole stream in 4096-byte chunks until read returns -1; neither stream is closed
	 * here.
	 */
	private static void copy(InputStream is, OutputStream os) throws IOException {
		byte[] buffer = new byte[4096];
		while (true) {
			int cnt = is.read(buffer);
			if (-1 == cnt)
				break;
			os.write(buffer, 0, cnt);
		}
	}

	/**
	 * Only the first call's context is used; later calls return the existing instance and ignore
	 * their argument.
	 */
	public static LUTFilterManager getInstance(Context context) {
        if(inst == null)
            inst = new LUTFilterManager(context);
        return  inst;
    }
	
    /**
     * Returns null until getInstance(Context) has been called once.
     */
    public static LUTFilterManager getInstance() {
        return  inst;
    }

	/**
	 * Appends one AssetPackageLutFilter per installed filter-category item of type lut; calling it
	 * again appends further entries with new ids rather than replacing the old ones.
	 */
	public void resolve() {
		for (AssetItem lut : com.lanlaza.app.common.nexasset.assetpackage.AssetPackageManager.getInstance().getInstalledItemsByCategory(ItemCategory.filter)) {
			if (lut.getType() == ItemType.lut) {
				collageLUTList.add(new AssetPackageLutFilter(lut.getId()));
			}
		}
	}

    /**
     * Registers an asset-path LUT image and returns its id; nothing is loaded until getBitmap is
     * called.
     */
    public int resisterBitmapLutFromAsset(String assetUri) {
        BitmapLutFilter temp = new BitmapLutFilter(assetUri);
        collageLUTList.add(temp);
        return temp.getId();
    }

    public int resisterCubeLutFromAsset(String assetUri) {
		CubeLutFilter temp = new CubeLutFilter(assetUri);
		collageLUTList.add(temp);
		return temp.getId();
    }

    public int resisterLGLutFromAsset(String assetUri) {
			LgLutFilter temp = new LgLutFilter(assetUri);
			collageLUTList.add(temp);
			return temp.getId();
    }

    /**
     * Returns the live list, so callers' changes affect the manager.
     */
    public List<CollageLUT> getLutFilters() {
        return collageLUTList;
    }

    /**
     * Linear search by id; returns null if no filter has the id, or if that filter's getBitmap
     * returns null.
     */
    public Bitmap getLutBitmap(int lutId) {
        for(CollageLUT lut : collageLUTList) {
            if(lut.intId == lutId) return lut.getBitmap();
        }
        return null;
    }

    private class LgLutFilter extends CollageLUT {

        private String assetPath;

        public LgLutFilter(String assetPath) {
            super();
            this.assetPath  = assetPath;
        }

        @Override
        public Bitmap getBitmap() {

            Bitmap bitmap = getBitmapCache();
            if (bitmap != null)
                return bitmap;

			try {
				InputStream is = context.getAssets().open(assetPath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				try {
					copy(is, baos);
					// The whole file is read into memory and passed with offset 0 and its full
					// length; the decoder's int array is then rearranged into the 512x512 layout.
					int[] argb = EditorGlobal.getEditor().decodeLGLut(baos.toByteArray(),0, baos.size());
					if (argb != null) {
                        bitmap = dimensionConvertedBitmap(argb);
					}
				} finally {
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

            return bitmap;
        }
    }

    private class CubeLutFilter extends CollageLUT {

        private String assetPath;

        public CubeLutFilter(String assetPath) {
            super();
            this.assetPath  = assetPath;
        }

        @Override
        public Bitmap getBitmap() {

            Bitmap bitmap = getBitmapCache();
            if (bitmap != null)
               return bitmap;

            try {
                InputStream is = context.getAssets().open(assetPath);
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {
                    copy(is, baos);
                    // Same flow as the LG filter, but using the cube decoder.
                    int[] argb = EditorGlobal.getEditor().decodeCubeLut(baos.toByteArray(),0, baos.size());
                    if (argb != null) {
                        bitmap = dimensionConvertedBitmap(argb);
                    }
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;

        }
    }


    private class BitmapLutFilter extends CollageLUT {

        private String assetPath;

        public BitmapLutFilter(String bitmapPath) {
            super();
            assetPath  = bitmapPath;
        }

        @Override
        public Bitmap getBitmap() {

            Bitmap bitmap = getBitmapCache();
            if (bitmap != null)
                return bitmap;


            try {
                InputStream is = context.getAssets().open(assetPath);
                // A null result (undecodable data) is returned at once without caching.
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
                if (bitmap == null)
                    return bitmap;
                // Only 512x512 images and 64x4096 strips are cached; the strip is first converted
                // to 512x512, and any other size is returned as decoded and reloaded next time.
                if( bitmap.getWidth() == 512 && bitmap.getHeight() == 512) {
                     setBitmapCache(bitmap);
                }
                else
                if( bitmap.getWidth() == 64 && bitmap.getHeight() == 4096) {
                    bitmap = getLutBitmap512X512(bitmap);
                    setBitmapCache(bitmap);
                }

            } catch (IOException e) {
                e.printStackTrace();
            }

            return bitmap;
        }

    }

	private class AssetPackageLutFilter extends CollageLUT {

		private String assetId;

		public AssetPackageLutFilter(String assetId) {
			super();
			this.assetId = assetId;
		}

		@Override
		public Bitmap getBitmap() {
			Bitmap ret = getBitmapCache();
			if (ret != null) {
				return ret;
			}
			// If the item is no longer installed, ret stays null and null is returned.
			AssetItem lutAsset = com.lanlaza.app.common.nexasset.assetpackage.AssetPackageManager.getInstance(context).getInstalledItemById(assetId);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Disables density scaling so the decoded size matches the file and the 512x512 and
			// 64x4096 checks below still apply.
			opts.inScaled = false;
			if (lutAsset != null) {
				AssetPackageReader reader = null;
				try {
					reader = AssetPackageReader.getReader(com.lanlaza.kminternal.kinemaster.config.AppContextProvider.getInstance().getContext(), lutAsset.getPackageURI(), lutAsset.getAssetPackage().getAssetId());
					if (reader == null) {
						return ret;
					}
					InputStream is = reader.openFile(lutAsset.getFilePath());
					ret = BitmapFactory.decodeStream(is, null, opts);
                    is.close();
                    if (ret == null) {
                        return ret;
                    }
                    if( ret.getWidth() == 512 && ret.getHeight() == 512) {
                        setBitmapCache(ret);
                    }
                    else
                    if( ret.getWidth() == 64 && ret.getHeight() == 4096) {
                        ret = getLutBitmap512X512(ret);
                        setBitmapCache(ret);
                    }

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Runs on every exit from the try, including the early return when the file
					// decodes to null.
					com.lanlaza.app.common.util.CloseUtil.closeQuietly(reader);
				}
			}
			return ret;
		}

	}



    public abstract class CollageLUT {
        protected String name;
        /**
         * Taken from the shared counter when the object is built, so ids follow creation order.
         */
        int intId =ids++;

        protected CollageLUT() {}

        public int getId() {
            return this.intId;
        }

        public String getName() {
            return this.name;
        }

        public abstract Bitmap getBitmap();

        /**
         * Rearranges a 64-wide, 4096-tall LUT strip into a 512x512 grid of 8x8 tiles of 64x64
         * pixels; argb must hold at least 512*512 ints. Tile (i, j) goes to column i*64, row j*64
         * and comes from strip row 4095-i*512-j*64-by, so the strip is read from its bottom up and
         * each block is flipped vertically. Example: i=j=bx=by=0 writes pixel 0 from source index
         * 262080, which is row 4095, column 0.
         */
        protected Bitmap dimensionConvertedBitmap(int[] argb) {
            int MAX_SIZE =512*512;
            int MAX_UNIT =8;
            int MAX_GRID =64;

            IntBuffer convertedBuff = IntBuffer.allocate(MAX_SIZE);
            int[] pixels = convertedBuff.array();

            for( int i=0; i < MAX_UNIT; i++) {
                for( int j=0; j < MAX_UNIT; j++) {
                    for( int bx=0; bx<MAX_GRID; bx++) {
                        for( int by=0; by < MAX_GRID; by++) {

                            pixels[i*MAX_GRID+j*MAX_UNIT*MAX_GRID*MAX_GRID+bx+by*MAX_UNIT*MAX_GRID] = argb[MAX_SIZE-MAX_GRID-i*MAX_UNIT*MAX_GRID*MAX_GRID-j*MAX_GRID*MAX_GRID+bx-by*MAX_GRID];
                        }
                    }

                }
            }
            return Bitmap.createBitmap(pixels,512,512, Bitmap.Config.ARGB_8888);
        }

        /**
         * Same remapping as dimensionConvertedBitmap, but reads the pixels of a 64x4096 bitmap;
         * getPixels with stride 64 fills the full 262144-entry buffer, and the result keeps the
         * source bitmap's config.
         */
        protected Bitmap getLutBitmap512X512(Bitmap bitmap) {
            int MAX_SIZE =512*512;
            int MAX_UNIT =8;
            int MAX_GRID =64;

            IntBuffer orgBuff = IntBuffer.allocate(MAX_SIZE);
            IntBuffer convertedBuff = IntBuffer.allocate(MAX_SIZE);
            bitmap.getPixels(orgBuff.array(), 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            int[] orgPixels = orgBuff.array();
            int[] pixels = convertedBuff.array();

            for( int i=0; i < MAX_UNIT; i++) {
                for( int j=0; j < MAX_UNIT; j++) {
                    for( int bx=0; bx<MAX_GRID; bx++) {
                        for( int by=0; by < MAX_GRID; by++) {

                            pixels[i*MAX_GRID+j*MAX_UNIT*MAX_GRID*MAX_GRID+bx+by*MAX_UNIT*MAX_GRID] = orgPixels[MAX_SIZE-MAX_GRID-i*MAX_UNIT*MAX_GRID*MAX_GRID-j*MAX_GRID*MAX_GRID+bx-by*MAX_GRID];
                        }
                    }

                }
            }

            return Bitmap.createBitmap(pixels,512,512, bitmap.getConfig());
        }


        /**
         * Cache entries are keyed by this filter's id, so each filter owns exactly one slot.
         */
        protected void setBitmapCache(Bitmap bitmap) {
            mLUTBmpCache.put(intId,bitmap);
        }

        protected Bitmap getBitmapCache() {
            return mLUTBmpCache.get(intId);
        }

        /**
         * Applies this LUT to every pixel of originBmp; getBitmap must return a bitmap of at least
         * 512x512, since that area is read. The result always has alpha forced to 0xff and uses
         * the source config, or ARGB_8888 when that is null.
         */
        public Bitmap simulateLut(Bitmap originBmp) {



            int lutWidth=512;
            int lutHeight=512;
            IntBuffer orgLutleftBuff = IntBuffer.allocate(lutWidth*lutHeight);
            getBitmap().getPixels(orgLutleftBuff.array(), 0, lutWidth, 0, 0, lutWidth, lutHeight);

            int[] lutOrg = orgLutleftBuff.array();

            int width=originBmp.getWidth();
            int height=originBmp.getHeight();

            IntBuffer ret = IntBuffer.allocate(width*height);

            originBmp.getPixels(ret.array(), 0, width, 0, 0, width, height);

            int[] retOrg = ret.array();

            for (int i = 0, n = retOrg.length; i < n; i++) {
                int p = retOrg[i];
                int R = (p >> 16) & 0xff;
                int G = (p >> 8) & 0xff;
                int B = (p) & 0xff;
                // Dividing by 256 rather than 255 keeps the scaled value below 63, so the ceil
                // indices never exceed 63. Example: 255 gives 62.75, floor 62, ceil 63.
                float R_f = 63f * (R / 256f);
                float G_f = 63f * (G / 256f);
                float B_f = 63f * (B / 256f);
                int indexR_F = (int) Math.floor((double)R_f);
                int indexG_F = (int) Math.floor((double)G_f);
                int indexB_F = (int) Math.floor((double)B_f);
                int indexR_C = (int) Math.ceil((double)R_f);
                int indexG_C = (int) Math.ceil((double)G_f);
                int indexB_C = (int) Math.ceil((double)B_f);

                // lower blue slice: base colour and its neighbours along red and green
                int c1 = lutOrg[(512 * (indexB_F % 8) * 64) + (indexB_F / 8) * 64 + indexR_F * 512 + indexG_F];
                int cR = lutOrg[(512 * (indexB_F % 8) * 64) + (indexB_F / 8) * 64 + indexR_C * 512 + indexG_F];
                int cG = lutOrg[(512 * (indexB_F % 8) * 64) + (indexB_F / 8) * 64 + indexR_F * 512 + indexG_C];

                // Fractional parts used as interpolation weights; for 62.75 the weight is 0.75
                // toward the ceil sample.
                float gap_R = R_f - indexR_F;
                float gap_G = G_f - indexG_F;
                Math.floor((double)B_f);

                // upper blue slice samples are read but not used in the result
                int upper = lutOrg[(512 * (indexB_C % 8) * 64) + (indexB_C / 8) * 64 + indexR_F * 512 + indexG_F];
                int upperR = lutOrg[(512 * (indexB_C % 8) * 64) + (indexB_C / 8) * 64 + indexR_C * 512 + indexG_F];
                int upperG = lutOrg[(512 * (indexB_C % 8) * 64) + (indexB_C / 8) * 64 + indexR_F * 512 + indexG_C];

                // A * (1.0 -r) + B * r
                int r = (int)(((c1 >> 16) & 0xff) * (1.0f - gap_R) + ((cR >> 16) & 0xff) * gap_R);
                int g = (int)(((c1 >> 8) & 0xff) * (1.0f - gap_G) + ((cG >> 8) & 0xff) * gap_G);
                int b = c1 & 0xff;
                int a = 0xff;

                retOrg[i] =(a << 24) | (r << 16) | (g << 8) | b;
            }

            // getConfig can return null for some bitmaps, so ARGB_8888 is the fallback.
            if(originBmp.getConfig() != null ) {
                return Bitmap.createBitmap(retOrg, originBmp.getWidth(), originBmp.getHeight(), originBmp.getConfig());
            } else {
                return Bitmap.createBitmap(retOrg, originBmp.getWidth(), originBmp.getHeight(), Bitmap.Config.ARGB_8888);
            }
        }



    }
}
