package com.lge.videostudio.main;
import android.support.v4.app.FragmentActivity;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.data.VEEditData;
import com.lge.videostudio.util.VLog;

/**
 * Holds the engine and edit data that subclasses share. The position-to-time mapping methods below
 * read both fields.
 */
public class VEMainActivityBase extends FragmentActivity{

	/**
	 * Read only when a section bound is -1, to get the total clip time.
	 */
	protected VEEngine mEngine;
	/**
	 * Only changePositionToTime checks this for null. The per-mode methods dereference it
	 * directly.
	 */
	protected VEEditData mEditData;
	

	// Maps a seek bar position to clip time, applying the slow-motion speed sections in order.
	protected int changePositionToTimeForSlomo(int pos){
		// Up to five sections are applied in order, each one reached only once pos is past the
		// previous section's end. Sections must therefore be ordered and must not overlap. A pos
		// at or below speed1StartPos comes back unchanged.
		int pos2 = pos;
		int speed1StartPos = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
		int speed1EndPos = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
		int speed1 = mEditData.getSlomoSpeedBarInfo().getSpeed1();
		int speed2StartPos = mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos();
		int speed2EndPos = mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos();
		int speed2 = mEditData.getSlomoSpeedBarInfo().getSpeed2();
		int speed3StartPos = mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos();
		int speed3EndPos = mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos();
		int speed3 = mEditData.getSlomoSpeedBarInfo().getSpeed3();
		int speed4StartPos = mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos();
		int speed4EndPos = mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos();
		int speed4 = mEditData.getSlomoSpeedBarInfo().getSpeed4();
		int speed5StartPos = mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos();
		int speed5EndPos = mEditData.getSlomoSpeedBarInfo().getSpeed5EndPos();
		int speed5 = mEditData.getSlomoSpeedBarInfo().getSpeed5();

		// A bound of -1 is moved to the total clip time, so pos > start fails for any pos within
		// the clip. Speed1 bounds get no such replacement.
		if(speed2StartPos == -1){
			speed2StartPos = mEngine.getTotalClipTime();
		}
		if(speed2EndPos == -1){
			speed2EndPos = mEngine.getTotalClipTime();
		}
		if(speed3StartPos == -1){
			speed3StartPos = mEngine.getTotalClipTime();
		}
		if(speed3EndPos == -1){
			speed3EndPos = mEngine.getTotalClipTime();
		}
		if(speed4StartPos == -1){
			speed4StartPos = mEngine.getTotalClipTime();
		}
		if(speed4EndPos == -1){
			speed4EndPos = mEngine.getTotalClipTime();
		}
		if(speed5StartPos == -1){
			speed5StartPos = mEngine.getTotalClipTime();
		}
		if(speed5EndPos == -1){
			speed5EndPos = mEngine.getTotalClipTime();
		}


		// Each offset is the extra time a section adds. It is positive for speeds 12, 25, 50, 6
		// and 3, and negative for 200 and 400 once the section is fully passed.
		int totalSpeedParamTime_speed5 = 0;
		int totalSpeedParamTime_speed4 = 0;
		int totalSpeedParamTime_speed3 = 0;
		int totalSpeedParamTime_speed2 = 0;
		int totalSpeedParamTime_speed1 = 0;


		// The start is exclusive and the end inclusive. For example, with start 100, end 300,
		// speed 25 and pos 200, the offset is 100*3 = 300 and the result is 500.
		if (pos > speed1StartPos && pos <= speed1EndPos) {
			// One position unit inside a section becomes 8 time units for speed 12, 4 for 25, 2
			// for 50, 16 for 6 and 32 for 3. It becomes 1/2 for 200 and 1/4 for 400. Any other
			// speed value leaves the section at 1:1.
			if (speed1 == 12) {
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 7;
				pos2 = totalSpeedParamTime_speed1 + pos;
			} else if (speed1 == 25) {
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 3;
				pos2 = totalSpeedParamTime_speed1 + pos;
			} else if (speed1 == 50) {
				totalSpeedParamTime_speed1 = pos - speed1StartPos;
				pos2 = totalSpeedParamTime_speed1 + pos;
			} else if (speed1 == 200) {
				// Integer division truncates. With start 100 and pos 201, the offset is 101/2 = 50
				// and the result is 151.
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) / 2;
				pos2 = pos - totalSpeedParamTime_speed1;
			} else if (speed1 == 400) {
				totalSpeedParamTime_speed1 = ((pos - speed1StartPos) * 3) / 4;
				pos2 = pos - totalSpeedParamTime_speed1;
			} else if(speed1 == 6){
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 15;
				pos2 = totalSpeedParamTime_speed1 + pos;
			} else if(speed1 == 3){
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 31;
				pos2 = totalSpeedParamTime_speed1 + pos;
			}
		} else if (pos > speed1EndPos) {

			// Past the section end, the whole section length is used, so the offset stops growing.
			// For example, start 100, end 300 and speed 25 give 200*3 = 600.
			if (speed1 == 12) {
				totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 7;
			} else if (speed1 == 25) {
				totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 3;
			} else if (speed1 == 50) {
				totalSpeedParamTime_speed1 = speed1EndPos - speed1StartPos;
			} else if (speed1 == 200) {
				// Unary minus applies before the division, and Java truncates toward zero. The
				// magnitude therefore equals the inside-branch value at pos == end, so time does
				// not jump at the boundary.
				totalSpeedParamTime_speed1 = -(speed1EndPos - speed1StartPos) / 2;

			} else if (speed1 == 400) {
				totalSpeedParamTime_speed1 = -((speed1EndPos - speed1StartPos) * 3) / 4;

			} else if(speed1 == 6){
				totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 15;
			} else if(speed1 == 3){
				totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 31;
			}

			// Later sections add onto pos2, so this value must include the full speed1 offset
			// before they are applied.
			pos2 = pos + totalSpeedParamTime_speed1;
			// Section 2 is tested only after pos has passed section 1's end. A section 2 that
			// starts inside section 1 is handled only from speed1EndPos onward.
			if (pos > speed2StartPos && pos <= speed2EndPos) {
				if (speed2 == 12) {
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 7;
					pos2 = totalSpeedParamTime_speed2 + pos2;

				} else if (speed2 == 25) {

					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 3;
					pos2 = totalSpeedParamTime_speed2 + pos2;

				} else if (speed2 == 50) {
					totalSpeedParamTime_speed2 = pos - speed2StartPos;
					pos2 = totalSpeedParamTime_speed2 + pos2;

				} else if (speed2 == 200) {
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) / 2;
					pos2 = pos2 - totalSpeedParamTime_speed2;

				} else if (speed2 == 400) {
					totalSpeedParamTime_speed2 = ((pos - speed2StartPos) * 3) / 4;
					pos2 = pos2 - totalSpeedParamTime_speed2;
				} else if(speed2 == 6){
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 15;
					pos2 = totalSpeedParamTime_speed2 + pos2;
				} else if(speed2 == 3){
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 31;
					pos2 = totalSpeedParamTime_speed2 + pos2;
				}
			} else if (pos > speed2EndPos) {


				if (speed2 == 12) {
					totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 7;
				} else if (speed2 == 25) {
					totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 3;
				} else if (speed2 == 50) {
					totalSpeedParamTime_speed2 = speed2EndPos - speed2StartPos;
				} else if (speed2 == 200) {
					totalSpeedParamTime_speed2 = -(speed2EndPos - speed2StartPos) / 2;

				} else if (speed2 == 400) {
					totalSpeedParamTime_speed2 = -((speed2EndPos - speed2StartPos) * 3) / 4;


				} else if(speed2 == 6){
					totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 15;
				} else if(speed2 == 3){
					totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 31;
				}
				pos2 = pos2 + totalSpeedParamTime_speed2;

				if (pos > speed3StartPos && pos <= speed3EndPos) {

					if (speed3 == 12) {
						totalSpeedParamTime_speed3 = (pos - speed3StartPos) * 7;
						pos2 = totalSpeedParamTime_speed3 + pos2;

					} else if (speed3 == 25) {
						totalSpeedParamTime_speed3 = (pos - speed3StartPos) * 3;
						pos2 = totalSpeedParamTime_speed3 + pos2;

					} else if (speed3 == 50) {
						totalSpeedParamTime_speed3 = pos - speed3StartPos;
						pos2 = totalSpeedParamTime_speed3 + pos2;

					} else if (speed3 == 200) {
						totalSpeedParamTime_speed3 = (pos - speed3StartPos) / 2;
						pos2 = pos2 - totalSpeedParamTime_speed3;

					} else if (speed3 == 400) {
						totalSpeedParamTime_speed3 = ((pos - speed3StartPos) * 3) / 4;
						pos2 = pos2 - totalSpeedParamTime_speed3;
					} else if(speed3 == 6){
						totalSpeedParamTime_speed3 = (pos - speed3StartPos) * 15;
						pos2 = totalSpeedParamTime_speed3 + pos2;
					} else if(speed3 == 3){
						totalSpeedParamTime_speed3 = (pos - speed3StartPos) * 31;
						pos2 = totalSpeedParamTime_speed3 + pos2;
					}
				} else if (pos > speed3EndPos) {


					if (speed3 == 12) {
						totalSpeedParamTime_speed3 = (speed3EndPos - speed3StartPos) * 7;
					} else if (speed3 == 25) {
						totalSpeedParamTime_speed3 = (speed3EndPos - speed3StartPos) * 3;
					} else if (speed3 == 50) {
						totalSpeedParamTime_speed3 = speed3EndPos - speed3StartPos;
					} else if (speed3 == 200) {
						totalSpeedParamTime_speed3 = -(speed3EndPos - speed3StartPos) / 2;

					} else if (speed3 == 400) {
						totalSpeedParamTime_speed3 = -((speed3EndPos - speed3StartPos) * 3) / 4;


					} else if(speed3 == 6){
						totalSpeedParamTime_speed3 = (speed3EndPos - speed3StartPos) * 15;
					} else if(speed3 == 3){
						totalSpeedParamTime_speed3 = (speed3EndPos - speed3StartPos) * 31;
					}
					pos2 = pos2 + totalSpeedParamTime_speed3;

					if (pos > speed4StartPos && pos <= speed4EndPos) {
						if (speed4 == 12) {
							totalSpeedParamTime_speed4 = (pos - speed4StartPos) * 7;
							pos2 = totalSpeedParamTime_speed4 + pos2;
						} else if (speed4 == 25) {
							totalSpeedParamTime_speed4 = (pos - speed4StartPos) * 3;
							pos2 = totalSpeedParamTime_speed4 + pos2;
						} else if (speed4 == 50) {
							totalSpeedParamTime_speed4 = pos - speed4StartPos;
							pos2 = totalSpeedParamTime_speed4 + pos2;
						} else if (speed4 == 200) {
							totalSpeedParamTime_speed4 = (pos - speed4StartPos) / 2;
							pos2 = pos2 - totalSpeedParamTime_speed4;
						} else if (speed4 == 400) {
							totalSpeedParamTime_speed4 = ((pos - speed4StartPos) * 3) / 4;
							pos2 = pos2 - totalSpeedParamTime_speed4;
						} else if(speed4 == 6){
							totalSpeedParamTime_speed4 = (pos - speed4StartPos) * 15;
							pos2 = totalSpeedParamTime_speed4 + pos2;
						} else if(speed4 == 3){
							totalSpeedParamTime_speed4 = (pos - speed4StartPos) * 31;
							pos2 = totalSpeedParamTime_speed4 + pos2;
						}
					} else if (pos > speed4EndPos) {
						if (speed4 == 12) {
							totalSpeedParamTime_speed4 = (speed4EndPos - speed4StartPos) * 7;
						} else if (speed4 == 25) {
							totalSpeedParamTime_speed4 = (speed4EndPos - speed4StartPos) * 3;
						} else if (speed4 == 50) {
							totalSpeedParamTime_speed4 = speed4EndPos - speed4StartPos;
						} else if (speed4 == 200) {
							totalSpeedParamTime_speed4 = -(speed4EndPos - speed4StartPos) / 2;

						} else if (speed4 == 400) {
							totalSpeedParamTime_speed4 = -((speed4EndPos - speed4StartPos) * 3) / 4;


						} else if(speed4 == 6){
							totalSpeedParamTime_speed4 = (speed4EndPos - speed4StartPos) * 15;
						} else if(speed4 == 3){
							totalSpeedParamTime_speed4 = (speed4EndPos - speed4StartPos) * 31;
						}
						pos2 = pos2 + totalSpeedParamTime_speed4;
						if (pos > speed5StartPos && pos <= speed5EndPos) {
							if (speed5 == 12) {
								totalSpeedParamTime_speed5 = (pos - speed5StartPos) * 7;
								pos2 = totalSpeedParamTime_speed5 + pos2;
							} else if (speed5 == 25) {
								totalSpeedParamTime_speed5 = (pos - speed5StartPos) * 3;
								pos2 = totalSpeedParamTime_speed5 + pos2;
							} else if (speed5 == 50) {
								totalSpeedParamTime_speed5 = pos - speed5StartPos;
								pos2 = totalSpeedParamTime_speed5 + pos2;
							} else if (speed5 == 200) {
								totalSpeedParamTime_speed5 = (pos - speed5StartPos) / 2;
								pos2 = pos2 - totalSpeedParamTime_speed5;
							} else if (speed5 == 400) {
								totalSpeedParamTime_speed5 = ((pos - speed5StartPos) * 3) / 4;
								pos2 = pos2 - totalSpeedParamTime_speed5;
							} else if(speed5 == 6){
								totalSpeedParamTime_speed5 = (pos - speed5StartPos) * 15;
								pos2 = totalSpeedParamTime_speed5 + pos2;
							} else if(speed5 == 3){
								totalSpeedParamTime_speed5 = (pos - speed5StartPos) * 31;
								pos2 = totalSpeedParamTime_speed5 + pos2;
							}

						} else if (pos > speed5EndPos) {
							if (speed5 == 12) {
								totalSpeedParamTime_speed5 = (speed5EndPos - speed5StartPos) * 7;
							} else if (speed5 == 25) {
								totalSpeedParamTime_speed5 = (speed5EndPos - speed5StartPos) * 3;
							} else if (speed5 == 50) {
								totalSpeedParamTime_speed5 = speed5EndPos - speed5StartPos;
							} else if (speed5 == 200) {
								totalSpeedParamTime_speed5 = -(speed5EndPos - speed5StartPos) / 2;

							} else if (speed5 == 400) {
								totalSpeedParamTime_speed5 = -((speed5EndPos - speed5StartPos) * 3) / 4;


							} else if(speed5 == 6){
								totalSpeedParamTime_speed5 = (speed5EndPos - speed5StartPos) * 15;
							} else if(speed5 == 3){
								totalSpeedParamTime_speed5 = (speed5EndPos - speed5StartPos) * 31;
							}

							pos2 = pos2 + totalSpeedParamTime_speed5;
						}
					}

				}
			}
		}

		// Positions before the first section, and unmatched speed values, fall through with pos2
		// still equal to pos.
		return pos2;
	}



	/**
	 * Returns 0 and logs when mEditData is null. Otherwise the current mode selects the mapping.
	 */
	protected int changePositionToTime(int pos){
		int time = 0;
		if ( mEditData != null ) {

			// mode 7: extended speed, mode 5: slow motion
			if ( mEditData.getCurrentMode() == 7 ) {
				time = changePositionToTimeForExtendedSpeed(pos);
			} else if(mEditData.getCurrentMode() == 5){
				time = changePositionToTimeForSlomo(pos);
			} else {
				time =  changePositionToTimeForUsual(pos);
			}

		}
		else {
			VLog.e("VEMainActivityBase", "mEditData is null");
		}
		return time;
	}

	// Speed sections only apply when no theme is selected.
	protected int changePositionToTimeForUsual(int pos) {
		// Only two sections are handled here. Unlike the slow-motion mapping, a partial offset is
		// computed first and then replaced once pos passes the section end.
		int pos2 = pos;
		int speed1StartPos = mEditData.getSpeedBarInfo().getSpeed1StartPos();
		int speed1EndPos = mEditData.getSpeedBarInfo().getSpeed1EndPos();
		int speed1 = mEditData.getSpeedBarInfo().getSpeed1();
		int speed2StartPos = mEditData.getSpeedBarInfo().getSpeed2StartPos();
		int speed2EndPos = mEditData.getSpeedBarInfo().getSpeed2EndPos();
		int speed2 =mEditData.getSpeedBarInfo().getSpeed2();
		int totalSpeedParamTime_speed2 = 0;
		int totalSpeedParamTime_speed1 = 0;

		// The asset ID must match this exact string. Any other value, including null, returns pos
		// unmapped.
		if (!"com.lge.theme.none".equals(mEditData.getStyleInfo().getAssetID()))
			return pos2;

		// Only section 2 bounds are normalized. A speed1 bound of -1 is used as is.
		if(speed2StartPos == -1){
			speed2StartPos = mEngine.getTotalClipTime();
		}
		if(speed2EndPos == -1){
			speed2EndPos = mEngine.getTotalClipTime();
		}



		// This partial offset has no upper bound. When pos is past speed1EndPos, it is overwritten
		// below.
		if (pos > speed1StartPos ) {
			if (speed1 == 12) {
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 7;
				pos2 = pos+totalSpeedParamTime_speed1;
			} else if (speed1 == 25) {
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) * 3;
				pos2 = pos+totalSpeedParamTime_speed1;
			} else if (speed1 == 50) {
				totalSpeedParamTime_speed1 = pos - speed1StartPos;
				pos2 = pos+totalSpeedParamTime_speed1;
			} else if (speed1 == 200) {
				totalSpeedParamTime_speed1 = (pos - speed1StartPos) / 2;
				pos2 = pos - totalSpeedParamTime_speed1;
			} else if (speed1 == 400) {
				totalSpeedParamTime_speed1 = ((pos - speed1StartPos) * 3) / 4;
				pos2 = pos - totalSpeedParamTime_speed1;
			} else if(speed1 == 6){
				totalSpeedParamTime_speed1 = (pos - (speed1StartPos)) * 15;
				pos2 = pos+totalSpeedParamTime_speed1;
			} else if(speed1 == 3){
				totalSpeedParamTime_speed1 = (pos - (speed1StartPos)) * 31;
				pos2 = pos+totalSpeedParamTime_speed1;
			}
		// From here on, pos2 is rebuilt from pos and the full speed1 offset, discarding the
		// partial value above.
		if (pos > speed1EndPos ) {

				if (speed1 == 12) {
					totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 7;
				} else if (speed1 == 25) {
					totalSpeedParamTime_speed1 = (speed1EndPos - speed1StartPos) * 3;
				} else if (speed1 == 50) {
					totalSpeedParamTime_speed1 = speed1EndPos - speed1StartPos;
				} else if (speed1 == 200) {
					totalSpeedParamTime_speed1 = -(speed1EndPos - speed1StartPos) / 2;

				} else if (speed1 == 400) {
					totalSpeedParamTime_speed1 = -((speed1EndPos - speed1StartPos) * 3) / 4;


				} else if(speed1 == 6){
					totalSpeedParamTime_speed1 = (speed1EndPos - (speed1StartPos)) * 15;
				} else if(speed1 == 3){
					totalSpeedParamTime_speed1 = (speed1EndPos - (speed1StartPos)) * 31;
				}
				pos2 = pos+totalSpeedParamTime_speed1;

			// Section 2 is considered only when pos is past section 1's end. For example, with
			// speed1 50 on 0–100, speed2 200 on 200–400 and pos 300, the result is 300 + 100 − 50
			// = 350.
			if (pos > speed2StartPos) {


				if (speed2 == 12) {
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 7;
					pos2 = pos2+totalSpeedParamTime_speed2;
				} else if (speed2 == 25) {
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) * 3;
					pos2 = pos2+totalSpeedParamTime_speed2;
				} else if (speed2 == 50) {
					totalSpeedParamTime_speed2 = pos - speed2StartPos;
					pos2 = pos2+totalSpeedParamTime_speed2;
				} else if (speed2 == 200) {
					totalSpeedParamTime_speed2 = (pos - speed2StartPos) / 2;
					pos2 = pos2 - totalSpeedParamTime_speed2;
				} else if (speed2 == 400) {
					totalSpeedParamTime_speed2 = ((pos - speed2StartPos) * 3) / 4;
					pos2 = pos2 - totalSpeedParamTime_speed2;
				} else if(speed2 == 6){
					totalSpeedParamTime_speed2 = (pos - (speed2StartPos)) * 15;
					pos2 = pos2+totalSpeedParamTime_speed2;
				} else if(speed2 == 3){
					totalSpeedParamTime_speed2 = (pos - (speed2StartPos)) * 31;
					pos2 = pos2+totalSpeedParamTime_speed2;
				}
				// Past the second section: the full section offset replaces the partial one.
				if (pos > speed2EndPos) {
					if (speed2 == 12) {
						totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 7;
						// The result is rebuilt from pos and both full offsets rather than added
						// to pos2, because pos2 already holds the partial speed2 offset. With the
						// example above and pos 500, the result is 500 + 100 − 100 = 500.
						pos2 = pos + totalSpeedParamTime_speed1 + totalSpeedParamTime_speed2;
					} else if (speed2 == 25) {
						totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 3;
						pos2 = pos + totalSpeedParamTime_speed1 + totalSpeedParamTime_speed2;
					} else if (speed2 == 50) {
						totalSpeedParamTime_speed2 = speed2EndPos - speed2StartPos;
						pos2 = pos + totalSpeedParamTime_speed1 + totalSpeedParamTime_speed2;
					} else if (speed2 == 200) {
						// The speed2 offset is stored positive here and subtracted, unlike the
						// speed1 offset, which is stored negative and added.
						totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) / 2;
						pos2 = pos + totalSpeedParamTime_speed1 - totalSpeedParamTime_speed2;
					} else if (speed2 == 400) {
						totalSpeedParamTime_speed2 = ((speed2EndPos - speed2StartPos) * 3) / 4;
						pos2 = pos + totalSpeedParamTime_speed1 - totalSpeedParamTime_speed2;
					} else if(speed2 == 6){
						totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 15;
						pos2 = pos + totalSpeedParamTime_speed1 + totalSpeedParamTime_speed2;
					} else if(speed2 == 3){
						totalSpeedParamTime_speed2 = (speed2EndPos - speed2StartPos) * 31;
						pos2 = pos + totalSpeedParamTime_speed1 + totalSpeedParamTime_speed2;
					}
				}

			}
		}

		}
		// Returns pos unchanged when pos is at or below speed1StartPos.
		return pos2;
	}
}
