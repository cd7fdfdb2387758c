package com.lge.videostudio.main;

import android.support.v4.app.FragmentActivity;
import android.widget.RelativeLayout;
import com.lge.videostudio.bgm.VEBGMData;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.fragment.VEExtendedSpeedControlFragment;
import com.lge.videostudio.fragment.VESlomoPlayFragment;
import com.lge.videostudio.fragment.VESoundtrackFragment;
import com.lge.videostudio.util.VLog;

/**
 * Base activity that keeps the engine, edit data and editing fragments, and remaps speed and BGM
 * state when the project changes.
 */
public class VEMainActivityBase extends FragmentActivity {

	protected VEEngine mEngine;

	protected VESoundtrackFragment mSoundtrackFragment;
	protected VEExtendedSpeedControlFragment mExtendedSpeedControlFragment;
	protected VESlomoPlayFragment mSlomoPlayFragment;
	protected VEEditData mEditData;

	protected RelativeLayout mButtonSet;


	/**
	 * Needs mButtonSet to sit in a RelativeLayout, or the cast fails. Passing the changed params
	 * back through setLayoutParams makes the view lay itself out again.
	 */
	public void changeSaveBarHeight( int height ){

		if( mButtonSet != null ){
			
				RelativeLayout.LayoutParams rlp =
						(RelativeLayout.LayoutParams)mButtonSet.getLayoutParams();
						
				rlp.height = height;
				
				mButtonSet.setLayoutParams(rlp);			
	
		}
	}

	/**
	 * Remaps the two speed areas after the range [startTrim, endTrim] is cut out. For example,
	 * with trim 2000..5000 (deletePos 3000), a start at 7000 becomes 4000, a start at 3000 becomes
	 * 2000, and a start at 1500 stays as it is.
	 */
	private void setSpeedAreaForDelete(){
		int start1 = mEditData.getSpeedBarInfo().getSpeed1StartPos();
		int end1 = mEditData.getSpeedBarInfo().getSpeed1EndPos();
		int start2 = mEditData.getSpeedBarInfo().getSpeed2StartPos();
		int end2 = mEditData.getSpeedBarInfo().getSpeed2EndPos();
		int startTrim = mEditData.getTrimBarInfo().getTrimStartPos();
		int endTrim = mEditData.getTrimBarInfo().getTrimEndPos();
		int deletePos = endTrim - startTrim;
		
		VLog.d("VEMainActivityBase", "start1:"+start1);
		VLog.d("VEMainActivityBase", "end1:"+end1);
		VLog.d("VEMainActivityBase", "start2:"+start2);
		VLog.d("VEMainActivityBase", "end2:"+end2);
		VLog.d("VEMainActivityBase", "startTrim:"+startTrim);
		VLog.d("VEMainActivityBase", "endTrim:"+endTrim);
		VLog.d("VEMainActivityBase", "deletePos:"+deletePos);
		
		// Positions at or before startTrim stay put. Positions inside the cut snap to startTrim.
		// Positions after the cut move back by deletePos, clamped to [0, totalClipTime]. A
		// position equal to endTrim lands on startTrim either way.
		if(start1 > startTrim){
			if(start1 > endTrim){
				start1 = start1 - deletePos;
				start1 = Math.min(mEngine.getTotalClipTime(), start1);
				start1 = Math.max(0, start1);
				mEditData.getSpeedBarInfo().setSpeed1StartPos(start1);
			}else
				mEditData.getSpeedBarInfo().setSpeed1StartPos(startTrim);
		}
		if(end1 > startTrim){
			if(end1 > endTrim){
				end1 = end1 - deletePos;
				end1 = Math.min(mEngine.getTotalClipTime(), end1);
				end1 = Math.max(0, end1);
				mEditData.getSpeedBarInfo().setSpeed1EndPos(end1);
			}else
				mEditData.getSpeedBarInfo().setSpeed1EndPos(startTrim);
		}
		if(start2 > startTrim){
			if( start2 > endTrim ){
				start2 = start2 - deletePos;
				start2 = Math.min(mEngine.getTotalClipTime(), start2);
				start2 = Math.max(0, start2);
				mEditData.getSpeedBarInfo().setSpeed2StartPos(start2);
			}else 
				mEditData.getSpeedBarInfo().setSpeed2StartPos(startTrim);
		}
		if(end2 > startTrim){
			if(end2 > endTrim){
				end2 = end2 - deletePos;
				end2 = Math.min(mEngine.getTotalClipTime(), end2);
				end2 = Math.max(0, end2);
				mEditData.getSpeedBarInfo().setSpeed2EndPos(end2);
			}else
				mEditData.getSpeedBarInfo().setSpeed2EndPos(startTrim);
		}
		// This reads back the stored values, so it also sees positions that were never moved. An
		// emptied area 1 is stored as 0..0.
		if(mEditData.getSpeedBarInfo().getSpeed1StartPos() == mEditData.getSpeedBarInfo().getSpeed1EndPos()){
			mEditData.getSpeedBarInfo().setSpeed1StartPos(0);
			mEditData.getSpeedBarInfo().setSpeed1EndPos(0);
		}
		if(mEditData.getSpeedBarInfo().getSpeed2StartPos() == mEditData.getSpeedBarInfo().getSpeed2EndPos()){
			// An emptied area 2 is stored at the clip end (totalClipTime..totalClipTime), not at
			// 0.
			mEditData.getSpeedBarInfo().setSpeed2StartPos(mEngine.getTotalClipTime());
			mEditData.getSpeedBarInfo().setSpeed2EndPos(mEngine.getTotalClipTime());
		}		
	}

	/**
	 * Same cut remapping for the five slow-motion layers. The work is done on local copies and all
	 * slots are written back at the end, so the edit data is never half-updated.
	 */
	private void setSlomoSpeedAreaForDelete(){
		int start1 = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
		int end1 = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
		int speed1 = mEditData.getSlomoSpeedBarInfo().getSpeed1();
		int start2 = mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos();
		int end2 = mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos();
		int speed2 = mEditData.getSlomoSpeedBarInfo().getSpeed2();
		int start3 = mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos();
		int end3 = mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos();
		int speed3 = mEditData.getSlomoSpeedBarInfo().getSpeed3();
		int start4 = mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos();
		int end4 = mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos();
		int speed4 = mEditData.getSlomoSpeedBarInfo().getSpeed4();
		int start5 = mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos();
		int end5 = mEditData.getSlomoSpeedBarInfo().getSpeed5EndPos();
		int speed5 = mEditData.getSlomoSpeedBarInfo().getSpeed5();
		
		int startTrim = mEditData.getTrimBarInfo().getTrimStartPos();
		int endTrim = mEditData.getTrimBarInfo().getTrimEndPos();
		int deletePos = endTrim - startTrim;
		
		VLog.d("VEMainActivityBase", "start1:"+start1);
		VLog.d("VEMainActivityBase", "end1:"+end1);
		VLog.d("VEMainActivityBase", "speed1:"+speed1);
		VLog.d("VEMainActivityBase", "start2:"+start2);
		VLog.d("VEMainActivityBase", "end2:"+end2);
		VLog.d("VEMainActivityBase", "speed2:"+speed2);
		VLog.d("VEMainActivityBase", "start3:"+start3);
		VLog.d("VEMainActivityBase", "end3:"+end3);
		VLog.d("VEMainActivityBase", "speed3:"+speed3);
		VLog.d("VEMainActivityBase", "start4:"+start4);
		VLog.d("VEMainActivityBase", "end4:"+end4);
		VLog.d("VEMainActivityBase", "speed4:"+speed4);
		VLog.d("VEMainActivityBase", "start5:"+start5);
		VLog.d("VEMainActivityBase", "end5:"+end5);
		VLog.d("VEMainActivityBase", "speed5:"+speed5);
		VLog.d("VEMainActivityBase", "startTrim:"+startTrim);
		VLog.d("VEMainActivityBase", "endTrim:"+endTrim);
		VLog.d("VEMainActivityBase", "deletePos:"+deletePos);
		
		// Slots that are already empty (-1) are left alone when startTrim is 0 or more, because -1
		// is not greater than startTrim.
		if(start1 > startTrim){
			if(start1 > endTrim){
				start1 = start1 - deletePos;
				start1 = Math.min(mEngine.getTotalClipTime(), start1);
				start1 = Math.max(0, start1);
			}else
				start1=startTrim;
		}
		if(end1 > startTrim){
			if(end1 > endTrim){
				end1 = end1 - deletePos;
				end1 = Math.min(mEngine.getTotalClipTime(), end1);
				end1 = Math.max(0, end1);
			}else
				end1 = startTrim;
		}
		
		if(start2 > startTrim){
			if(start2 > endTrim){
				start2 = start2 - deletePos;
				start2 = Math.min(mEngine.getTotalClipTime(), start2);
				start2 = Math.max(0, start2);
			}else
				start2=startTrim;
		}
		if(end2 > startTrim){
			if(end2 > endTrim){
				end2 = end2 - deletePos;
				end2 = Math.min(mEngine.getTotalClipTime(), end2);
				end2 = Math.max(0, end2);
			}else
				end2 = startTrim;
		}
		
		if(start3 > startTrim){
			if(start3 > endTrim){
				start3 = start3 - deletePos;
				start3 = Math.min(mEngine.getTotalClipTime(), start3);
				start3 = Math.max(0, start3);
			}else
				start3=startTrim;
		}
		if(end3 > startTrim){
			if(end3 > endTrim){
				end3 = end3 - deletePos;
				end3 = Math.min(mEngine.getTotalClipTime(), end3);
				end3 = Math.max(0, end3);
			}else
				end3 = startTrim;
		}
		
		if(start4 > startTrim){
			if(start4 > endTrim){
				start4 = start4 - deletePos;
				start4 = Math.min(mEngine.getTotalClipTime(), start4);
				start4 = Math.max(0, start4);
			}else
				start4=startTrim;
		}
		if(end4 > startTrim){
			if(end4 > endTrim){
				end4 = end4 - deletePos;
				end4 = Math.min(mEngine.getTotalClipTime(), end4);
				end4 = Math.max(0, end4);
			}else
				end4 = startTrim;
		}
		
		if(start5 > startTrim){
			if(start5 > endTrim){
				start5 = start5 - deletePos;
				start5 = Math.min(mEngine.getTotalClipTime(), start5);
				start5 = Math.max(0, start5);
			}else
				start5=startTrim;
		}
		if(end5 > startTrim){
			if(end5 > endTrim){
				end5 = end5 - deletePos;
				end5 = Math.min(mEngine.getTotalClipTime(), end5);
				end5 = Math.max(0, end5);
			}else
				end5 = startTrim;
		}
		
		
		// A layer that collapsed to zero length is removed.
		if(start1==end1){
			// -1 in both start and end marks an empty slot; the compaction loop below relies on
			// that.
			start1=-1;
			end1=-1;
		}
		if(start2==end2){
			start2=-1;
			end2=-1;
		}
		if(start3==end3){
			start3=-1;
			end3=-1;
		}
		if(start4==end4){
			start4=-1;
			end4=-1;
		}
		
		if(start5==end5){
			start5=-1;
			end5=-1;
		}
		
				
		// Each index holds the start, end and speed of one layer, so the three arrays must be
		// moved together.
		int layer_start[]={start1,start2,start3,start4,start5};
		int layer_end[]={end1,end2,end3,end4,end5};
		int layer_speed_value[] = { speed1, speed2, speed3, speed4, speed5 };
		
		
		// Move later layers forward into removed layer slots
		for (int row = 0; row < layer_start.length; row++) {
			
			// For each slot, look 1, 2, 3 and then 4 slots ahead, nearest first, so live layers
			// keep their order. For example, [empty, L2, empty, L4, L5] becomes [L2, L4, L5,
			// empty, empty]. The row limits keep row+k inside the five slots.
			if(row < 4){
				if ((layer_start[row] == -1 && layer_end[row] == -1)) {
					layer_start[row] = layer_start[row + 1];
					layer_end[row] = layer_end[row + 1];				
					
					layer_start[row + 1] = -1;
					layer_end[row + 1] = -1;								
					
					layer_speed_value[row] = layer_speed_value[row + 1];
					// The speed of a vacated slot becomes -1 along with its positions.
					layer_speed_value[row + 1] = -1;
				}
			}
			
			if(row < 3){
				if ((layer_start[row] == -1 && layer_end[row] == -1)) {

					layer_start[row] = layer_start[row + 2];
					layer_end[row] = layer_end[row + 2];

					layer_start[row + 2] = -1;
					layer_end[row + 2] = -1;								

					layer_speed_value[row] = layer_speed_value[row + 2];
					layer_speed_value[row + 2] = -1;
				}
			}
			
			if(row < 2){
				if ((layer_start[row] == -1 && layer_end[row] == -1)) {

					layer_start[row] = layer_start[row + 3];
					layer_end[row] = layer_end[row + 3];

					layer_start[row + 3] = -1;
					layer_end[row + 3] = -1;

					layer_speed_value[row] = layer_speed_value[row + 3];
					layer_speed_value[row + 3] = -1;
				}
			}
			
			if(row < 1){
				if ((layer_start[row] == -1 && layer_end[row] == -1)) {

					layer_start[row] = layer_start[row + 4];
					layer_end[row] = layer_end[row + 4];

					layer_start[row + 4] = -1;
					layer_end[row + 4] = -1;

					layer_speed_value[row] = layer_speed_value[row + 4];
					layer_speed_value[row + 4] = -1;
				}
			}
		}
		
		
		// Every slot is written back, including the empty ones as -1.
		mEditData.getSlomoSpeedBarInfo().setSpeed1StartPos(layer_start[0]);
		mEditData.getSlomoSpeedBarInfo().setSpeed1EndPos(layer_end[0]);
		mEditData.getSlomoSpeedBarInfo().setSpeed1(layer_speed_value[0]);

		mEditData.getSlomoSpeedBarInfo().setSpeed2StartPos(layer_start[1]);
		mEditData.getSlomoSpeedBarInfo().setSpeed2EndPos(layer_end[1]);
		mEditData.getSlomoSpeedBarInfo().setSpeed2(layer_speed_value[1]);
		
		mEditData.getSlomoSpeedBarInfo().setSpeed3StartPos(layer_start[2]);
		mEditData.getSlomoSpeedBarInfo().setSpeed3EndPos(layer_end[2]);
		mEditData.getSlomoSpeedBarInfo().setSpeed3(layer_speed_value[2]);
		
		mEditData.getSlomoSpeedBarInfo().setSpeed4StartPos(layer_start[3]);
		mEditData.getSlomoSpeedBarInfo().setSpeed4EndPos(layer_end[3]);
		mEditData.getSlomoSpeedBarInfo().setSpeed4(layer_speed_value[3]);
		
		mEditData.getSlomoSpeedBarInfo().setSpeed5StartPos(layer_start[4]);
		mEditData.getSlomoSpeedBarInfo().setSpeed5EndPos(layer_end[4]);
		mEditData.getSlomoSpeedBarInfo().setSpeed5(layer_speed_value[4]);
		
		// The fragment has to be told, because the layer data changed under it.
		mSlomoPlayFragment.notifyTimeChange(0);
	}
	private void setExtendedSpeedAreaForDelete(){
	    // Shift or shrink the extended speed areas around the deleted trim range
	    int startTrim = mEditData.getTrimBarInfo().getTrimStartPos();
	    int endTrim = mEditData.getTrimBarInfo().getTrimEndPos();
	    int deletePos = endTrim - startTrim;
	    
	    VLog.d("VEMainActivityBase", "startTrim:"+startTrim);
	    VLog.d("VEMainActivityBase", "endTrim:"+endTrim);
	    VLog.d("VEMainActivityBase", "deletePos:"+deletePos);
	    
	    // The size is read again on every pass because areas can be removed inside the loop.
	    for(int i = 0; i < mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size(); i++){
			
			// Same rule as the speed areas: before the cut, keep; inside, snap to startTrim;
			// after, move back by deletePos and clamp.
			if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start > startTrim){
				if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start > endTrim){
					int start = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
					start = start - deletePos;
					start = Math.min(mEngine.getTotalClipTime(), start);
					start = Math.max(0, start);
					mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start = start;
				}else 
					mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start = startTrim;
			}
			if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end > startTrim){
				if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end > endTrim){
					int end = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end;
					end = end - deletePos;
					end = Math.min(mEngine.getTotalClipTime(), end);
					end = Math.max(0, end);
					mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end = end;
				}else 
					mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end = startTrim;
			}
		
			if(mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start == mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end){
					mEditData.getExtendedSpeedBarInfo().getSpeedInfo().remove(i);
					// Step back so the element that moved into index i is not skipped.
					i--;
			}
		}
		

	    mExtendedSpeedControlFragment.notifyTimeChange(0);
	}
	
	/**
	 * bgmType 0 clears the background music. Any other type applies the path, id, name and time
	 * range from data, but only when the path is not null.
	 */
	public void setBGMData(VEBGMData data) {
		
		int bgmType = data.getmBgmType();
		int startTime = data.getmBgmStartTime();
		int endTime = data.getmBgmEndTime();
		int totalTime = data.getmBgmTotalTime();
		
		if (bgmType==0) {			
			mEditData.getBgmInfo().setBgmType(0);
			// Clearing also resets the volume to 100 and the path to an empty string.
			mEditData.getBgmInfo().setBgmVolume(100);
			mEditData.getBgmInfo().setBgmPath("");
			mEngine.setPreviewTime(0);
			mEditData.getTrimBarInfo().setTrimPlayPos(0);
			
			if( mSoundtrackFragment != null ){
				boolean audioFlag = false, bgmFlag = false; 
				audioFlag = mEngine.hasAllClipAudio();
				// The type was set to 0 just above, so bgmFlag is always false in this branch.
				if(mEditData.getBgmInfo().getBgmType() == 0)
					bgmFlag = false;
				else
					bgmFlag = true;
				mSoundtrackFragment.setBGMVolumePopupVisibility( audioFlag, bgmFlag, mEditData.getBgmInfo().getRecordedVolume(), mEditData.getBgmInfo().getBgmVolume());
			}
			
			// A null path with -1 times removes the BGM from the engine. projectUpdate then
			// applies the change.
			mEngine.setBGM( null, -1, -1 );

			mEngine.projectUpdate();
			
		} 
		else {
			String path = data.getmBgmPath();
			// With a null path, nothing in the edit data or engine changes, but the popup below is
			// still refreshed.
			if (path != null){
				VLog.i("VEMainActivityBase", "custom bgm path = " + path);

				String tStrBGMName = data.getmBGMName();
				String result_bgmID = data.getmBGMID();
				VLog.d("VEMainActivityBase", "result_bgmID : " + result_bgmID);
				
				mEditData.getBgmInfo().setBgmPath(path);
				mEditData.getBgmInfo().setBgmId(result_bgmID);
				mEditData.getBgmInfo().setBgmType(bgmType);
				mEditData.getBgmInfo().setBgmName(tStrBGMName);
				
				mEditData.getBgmInfo().setBgmStartTime(startTime);
				mEditData.getBgmInfo().setBgmEndTime(endTime);
				mEditData.getBgmInfo().setmBgmTotalTime(totalTime);
				
				refreshSaveButtonByStyleView();
				
				// Playback is stopped and the preview and trim play position are reset to 0 before
				// the new BGM is set.
				mEngine.videoStop();
				mEngine.setPreviewTime(0);
				mEditData.getTrimBarInfo().setTrimPlayPos(0);	
				mEngine.setBGM( mEditData.getBgmInfo().getBgmPath(), mEditData.getBgmInfo().getBgmStartTime(), mEditData.getBgmInfo().getBgmEndTime() );

				mEngine.projectUpdate();
			}

			// bgmType here comes from the stored edit data. If the path was null, that is the
			// previous type, not the one in data.
			if( mSoundtrackFragment != null ){
				boolean audioFlag = false, bgmFlag = false; 
				audioFlag = mEngine.hasAllClipAudio();
				if(mEditData.getBgmInfo().getBgmType() == 0)
					bgmFlag = false;
				else
					bgmFlag = true;
				mSoundtrackFragment.setBGMVolumePopupVisibility( audioFlag, bgmFlag, mEditData.getBgmInfo().getRecordedVolume(), mEditData.getBgmInfo().getBgmVolume());
			}
				
		}

		refreshSaveButtonByStyleView();	
	}
}
