package com.lge.videostudio.main;
import android.support.v4.app.FragmentActivity;
import com.lge.videostudio.engine.VEEngine;
import com.lge.videostudio.engine.data.VEEditData;

/**
 * Shared base for the editor screen. The time-to-position helpers below read mEngine and
 * mEditData, so both must be set before either helper runs.
 */
public class VEMainActivityBase extends FragmentActivity {

    protected VEEngine mEngine = null;
    protected VEEditData mEditData = null;

    /**
     * Maps a time to a position through the extended speed sections. Inside a section, the offset
     * past its start is scaled: speeds 3, 6, 12, 25, 50, 200 and 400 give 1/32, 1/16, 1/8, 1/4,
     * 1/2, 2x and 4x. Past a section, the time is shifted by how much longer or shorter that
     * section runs before scaling. With no sections, time comes back unchanged.
     */
    protected int changeTimeToPositionForExtendedSpeedPlay(int time) {
        int change_pos = 0;

        int change_time = time;
        int total_change_time = 0;

        // Sections must be ordered by start and must not overlap, because the loop stops at the
        // first section the current time does not pass.
        for (int i = 0; i < mEditData.getExtendedSpeedBarInfo().getSpeedInfo().size(); i++) {
            // A time exactly at start needs no scaling, so <= is enough to stop here.
            if (change_time <= mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start) {
                break;
            }

            // Speed values not listed below leave change_time unscaled in this chain.
            if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 12) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                // Multiplying before dividing keeps precision, and the truncation rounds the
                // result up. For example, offset 5 gives 5 - 35/8 = 5 - 4 = 1. The offset times 31
                // (speed 3) must still fit in an int.
                change_pos = (change_pos * 7) / 8;
                change_time = change_time - change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 25) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_pos = (change_pos * 3) / 4;
                change_time = change_time - change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 50) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_pos = change_pos / 2;
                change_time = change_time - change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 200) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_time = change_time + change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 400) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_pos = (change_pos * 3);
                change_time = change_time + change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 6) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_pos = (change_pos * 15) / 16;
                change_time = change_time - change_pos;
            } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 3) {
                change_pos = change_time
                        - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                change_pos = (change_pos * 31) / 32;
                change_time = change_time - change_pos;
            }

            // Landing exactly on end still counts as inside the section.
            if (change_time <= mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end) {
                break;
            } else {
                // Shift for a whole passed section of length L. A speed-12 section spans 8L of
                // input time, so later times move back by 7L. A speed-200 section spans L/2, so
                // later times move forward by L/2.
                if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 12) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = -(change_pos * 7);
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 25) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = -(change_pos * 3);
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 50) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = -change_pos;
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 200) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = change_pos / 2;
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 400) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = (change_pos * 3) / 4;
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 6) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = -(change_pos * 15);
                } else if (mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).speed == 3) {
                    change_pos = mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).end
                            - mEditData.getExtendedSpeedBarInfo().getSpeedInfo().get(i).start;
                    change_pos = -(change_pos * 31);
                }
                // Rebuilding from the original time, not the scaled change_time, keeps this
                // section's scaling from leaking into later sections. Example: section 100-200 at
                // speed 50 and time 500. The time scales to 300, which is past 200, so the shift
                // is -100 and change_time becomes 400 for the next section.
                total_change_time += change_pos;
                // start again from the original time shifted by all passed sections
                change_time = time + total_change_time;
            }
        }

        return change_time;
    }

    /**
     * Same mapping as the extended-speed version, but for exactly five fixed sections checked in
     * order by nesting. A section is examined only once the time has passed the previous section's
     * end. Returns the scaled position inside the first section that contains the time, otherwise
     * the time shifted by all passed sections.
     */
    protected int changeTimeToPositionForSlomo(int time) {
        // Section 1 gets no -1 substitution, so its bounds are used exactly as stored.
        int start1 = mEditData.getSlomoSpeedBarInfo().getSpeed1StartPos();
        int end1 = mEditData.getSlomoSpeedBarInfo().getSpeed1EndPos();
        int speed_value1 = mEditData.getSlomoSpeedBarInfo().getSpeed1();

        int start2 = mEditData.getSlomoSpeedBarInfo().getSpeed2StartPos();
        int end2 = mEditData.getSlomoSpeedBarInfo().getSpeed2EndPos();
        int speed_value2 = mEditData.getSlomoSpeedBarInfo().getSpeed2();

        int start3 = mEditData.getSlomoSpeedBarInfo().getSpeed3StartPos();
        int end3 = mEditData.getSlomoSpeedBarInfo().getSpeed3EndPos();
        int speed_value3 = mEditData.getSlomoSpeedBarInfo().getSpeed3();

        int start4 = mEditData.getSlomoSpeedBarInfo().getSpeed4StartPos();
        int end4 = mEditData.getSlomoSpeedBarInfo().getSpeed4EndPos();
        int speed_value4 = mEditData.getSlomoSpeedBarInfo().getSpeed4();

        int start5 = mEditData.getSlomoSpeedBarInfo().getSpeed5StartPos();
        int end5 = mEditData.getSlomoSpeedBarInfo().getSpeed5EndPos();
        int speed_value5 = mEditData.getSlomoSpeedBarInfo().getSpeed5();

        // -1 marks an unused section. Moving both of its bounds to the total clip time makes it
        // zero length at the clip end. It then never contains an earlier time, and its shift is 0.
        if (start2 == -1) {
            start2 = mEngine.getTotalClipTime();
        }

        if (end2 == -1) {
            end2 = mEngine.getTotalClipTime();
        }

        if (start3 == -1) {
            start3 = mEngine.getTotalClipTime();
        }

        if (end3 == -1) {
            end3 = mEngine.getTotalClipTime();
        }

        if (start4 == -1) {
            start4 = mEngine.getTotalClipTime();
        }

        if (end4 == -1) {
            end4 = mEngine.getTotalClipTime();
        }

        if (start5 == -1) {
            start5 = mEngine.getTotalClipTime();
        }

        if (end5 == -1) {
            end5 = mEngine.getTotalClipTime();
        }

        int changeTime = time;
        // position inside the current section, computed from changeTime
        int position;

        // case 1
        if (changeTime > start1) {
            // Starting from changeTime makes unlisted speed values map one to one.
            position = changeTime;
            if (speed_value1 == 12) {
                position = changeTime - ((changeTime - start1) * 7) / 8;
            } else if (speed_value1 == 25) {
                position = changeTime - ((changeTime - start1) * 3) / 4;
            } else if (speed_value1 == 50) {
                position = changeTime - (changeTime - start1) / 2;
            } else if (speed_value1 == 200) {
                // Speed 200 doubles the offset. For example, start 100 and time 130 give 160,
                // while time 150 reaches position 200.
                position = changeTime + (changeTime - start1);
            } else if (speed_value1 == 400) {
                position = changeTime + 3 * (changeTime - start1);
            } else if (speed_value1 == 6) {
                position = changeTime - ((changeTime - start1) * 15) / 16;
            } else if (speed_value1 == 3) {
                position = changeTime - ((changeTime - start1) * 31) / 32;
            }

            // Past the section: position is discarded, and changeTime is shifted by the difference
            // between the section's input and output lengths before the next section is tried.
            if (position > end1) {
                if (speed_value1 == 12) {
                    changeTime += -(end1 - start1) * 7;
                } else if (speed_value1 == 25) {
                    changeTime += -(end1 - start1) * 3;
                } else if (speed_value1 == 50) {
                    changeTime += -(end1 - start1);
                } else if (speed_value1 == 200) {
                    // (end1 - start1) / 2 truncates, so an odd-length section shifts half a unit
                    // less.
                    changeTime += (end1 - start1) / 2;
                } else if (speed_value1 == 400) {
                    changeTime += (end1 - start1) * 3 / 4;
                } else if (speed_value1 == 6) {
                    changeTime += -(end1 - start1)* 15;
                } else if (speed_value1 == 3) {
                    changeTime += -(end1 - start1)* 31;
                }

                // case 2
                if (changeTime > start2) {
                    position = changeTime;
                    if (speed_value2 == 12) {
                        position = changeTime - ((changeTime - start2) * 7) / 8;
                    } else if (speed_value2 == 25) {
                        position = changeTime - ((changeTime - start2) * 3) / 4;
                    } else if (speed_value2 == 50) {
                        position = changeTime - (changeTime - start2) / 2;
                    } else if (speed_value2 == 200) {
                        position = changeTime + (changeTime - start2);
                    } else if (speed_value2 == 400) {
                        position = changeTime + 3 * (changeTime - start2);
                    } else if (speed_value2 == 6) {
                        position = changeTime - ((changeTime - start2) * 15) / 16;
                    } else if (speed_value2 == 3) {
                        position = changeTime - ((changeTime - start2) * 31) / 32;
                    }

                    if (position > end2) {
                        if (speed_value2 == 12) {
                            changeTime += -(end2 - start2) * 7;
                        } else if (speed_value2 == 25) {
                            changeTime += -(end2 - start2) * 3;
                        } else if (speed_value2 == 50) {
                            changeTime += -(end2 - start2);
                        } else if (speed_value2 == 200) {
                            changeTime += (end2 - start2) / 2;
                        } else if (speed_value2 == 400) {
                            changeTime += (end2 - start2) * 3 / 4;
                        } else if (speed_value2 == 6) {
                            changeTime += -(end2 - start2)* 15;
                        } else if (speed_value2 == 3) {
                            changeTime += -(end2 - start2)* 31;
                        }

                        // case 3
                        if (changeTime > start3) {
                            position = changeTime;
                            if (speed_value3 == 12) {
                                position = changeTime - ((changeTime - start3) * 7) / 8;
                            } else if (speed_value3 == 25) {
                                position = changeTime - ((changeTime - start3) * 3) / 4;
                            } else if (speed_value3 == 50) {
                                position = changeTime - (changeTime - start3) / 2;
                            } else if (speed_value3 == 200) {
                                position = changeTime + (changeTime - start3);
                            } else if (speed_value3 == 400) {
                                position = changeTime + 3 * (changeTime - start3);
                            } else if (speed_value3 == 6) {
                                position = changeTime - ((changeTime - start3) * 15) / 16;
                            } else if (speed_value3 == 3) {
                                position = changeTime - ((changeTime - start3) * 31) / 32;
                            }

                            if (position > end3) {
                                if (speed_value3 == 12) {
                                    changeTime += -(end3 - start3) * 7;
                                } else if (speed_value3 == 25) {
                                    changeTime += -(end3 - start3) * 3;
                                } else if (speed_value3 == 50) {
                                    changeTime += -(end3 - start3);
                                } else if (speed_value3 == 200) {
                                    changeTime += (end3 - start3) / 2;
                                } else if (speed_value3 == 400) {
                                    changeTime += (end3 - start3) * 3 / 4;
                                } else if (speed_value3 == 6) {
                                    changeTime += -(end3 - start3)* 15;
                                } else if (speed_value3 == 3) {
                                    changeTime += -(end3 - start3)* 31;
                                }

                                // case 4
                                if (changeTime > start4) {
                                    position = changeTime;
                                    if (speed_value4 == 12) {
                                        position = changeTime - ((changeTime - start4) * 7) / 8;
                                    } else if (speed_value4 == 25) {
                                        position = changeTime - ((changeTime - start4) * 3) / 4;
                                    } else if (speed_value4 == 50) {
                                        position = changeTime - (changeTime - start4) / 2;
                                    } else if (speed_value4 == 200) {
                                        position = changeTime + (changeTime - start4);
                                    } else if (speed_value4 == 400) {
                                        position = changeTime + 3 * (changeTime - start4);
                                    } else if (speed_value4 == 6) {
                                        position = changeTime - ((changeTime - start4) * 15) / 16;
                                    } else if (speed_value4 == 3) {
                                        position = changeTime - ((changeTime - start4) * 31) / 32;
                                    }

                                    if (position > end4) {
                                        if (speed_value4 == 12) {
                                            changeTime += -(end4 - start4) * 7;
                                        } else if (speed_value4 == 25) {
                                            changeTime += -(end4 - start4) * 3;
                                        } else if (speed_value4 == 50) {
                                            changeTime += -(end4 - start4);
                                        } else if (speed_value4 == 200) {
                                            changeTime += (end4 - start4) / 2;
                                        } else if (speed_value4 == 400) {
                                            changeTime += (end4 - start4) * 3 / 4;
                                        } else if (speed_value4 == 6) {
                                            changeTime += -(end4 - start4)* 15;
                                        } else if (speed_value4 == 3) {
                                            changeTime += -(end4 - start4)* 31;
                                        }

                                        // case 5
                                        if (changeTime > start5) {
                                            position = changeTime;
                                            if (speed_value5 == 12) {
                                                position = changeTime - ((changeTime - start5) * 7) / 8;
                                            } else if (speed_value5 == 25) {
                                                position = changeTime - ((changeTime - start5) * 3) / 4;
                                            } else if (speed_value5 == 50) {
                                                position = changeTime - (changeTime - start5) / 2;
                                            } else if (speed_value5 == 200) {
                                                position = changeTime + (changeTime - start5);
                                            } else if (speed_value5 == 400) {
                                                position = changeTime + 3 * (changeTime - start5);
                                            } else if (speed_value5 == 6) {
                                                position = changeTime - ((changeTime - start5) * 15) / 16;
                                            } else if (speed_value5 == 3) {
                                                position = changeTime - ((changeTime - start5) * 31) / 32;
                                            }

                                            if (position > end5) {
                                                if (speed_value5 == 12) {
                                                    changeTime += -(end5 - start5) * 7;
                                                } else if (speed_value5 == 25) {
                                                    changeTime += -(end5 - start5) * 3;
                                                } else if (speed_value5 == 50) {
                                                    changeTime += -(end5 - start5);
                                                } else if (speed_value5 == 200) {
                                                    changeTime += (end5 - start5) / 2;
                                                } else if (speed_value5 == 400) {
                                                    changeTime += (end5 - start5) * 3 / 4;
                                                } else if (speed_value5 == 6) {
                                                    changeTime += -(end5 - start5)* 15;
                                                } else if (speed_value5 == 3) {
                                                    changeTime += -(end5 - start5)* 31;
                                                }
                                            } else {
                                                changeTime = position;
                                            }
                                        }

                                    } else {
                                        changeTime = position;
                                    }
                                }

                            } else {
                                changeTime = position;
                            }
                        }

                    } else {
                        changeTime = position;
                    }
                }

            } else {
                // Inside section 1, the scaled position is the result.
                changeTime = position;
            }
        }

        // Times at or before start1 come back unchanged.
        return changeTime;
    }
}
