/*
 * Holds one audio stream's profile entry: its id, label, icon, a visibility flag and four
 * "min,max,preset" volume strings, one per output route. The constructor checks each string, fills
 * missing or malformed ones from per-stream default tables, caps max at the table value and
 * recomputes an out-of-range preset. getUIElements binds the object to one slider row's widgets in
 * ZVCAudioAPI.activityView; until it runs, the view getters return null. getMaxVolume,
 * getMinVolume and getPresetVolume pick a route string by mode name and parse one field from it.
 */
package com.symbol.zebravolumecontrol;

import android.media.AudioManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

public class StreamSettings {
    /** This class will define the stream setting object  **/
    /** We will use this object to fetch the settings when needed rather than passing multiple params around **/

    //stream id, label, volume settings;
    int _id;
    String _profilename;
    String _label;
    String _icon;
    int _userCanView;
    String _speakerVolume;
    String _receiverVolume;
    String _whsVolume;
    String _bthsVolume;

    /**
     * Upper volume limit for each stream, indexed by stream id 0 to 5, with row 6 used for id 99.
     * When the constructor falls back to defaults or caps max, it indexes this table, so any other
     * id outside 0 to 6 throws ArrayIndexOutOfBoundsException.
     */
    int[] defaultMaxVolumes = {
            5, // STREAM_VOICE_CALL = 0; //default 5
            7, // STREAM_SYSTEM = 1; //default 7
            7, // STREAM_RING = 2; //default 7
            15, // STREAM_MUSIC = 3; //default 15
            7, // STREAM_ALARM = 4; //default 7
            7,// STREAM_NOTIFICATION = 5; //default 7
            10 // STREAM_SCANNING //default 10
    };

    /**
     * Preset used with the default max, indexed the same way. Each entry is its max divided by two
     * and rounded down (15 / 2 = 7, 5 / 2 = 2). This matches the preset the constructor computes
     * when a given preset is out of range.
     */
    int[] defaultPresetVolumes = {
            2, // STREAM_VOICE_CALL = 0; //default 2
            3, // STREAM_SYSTEM = 1; //default 3
            3, // STREAM_RING = 2; //default 3
            7, // STREAM_MUSIC = 3; //default 7
            3, // STREAM_ALARM = 4; //default 3
            3,// STREAM_NOTIFICATION = 5; //default 3
            5 // STREAM_SCANNING //default 5
    };

    //references used in the UI for easy access
    SeekBar _sliderUI;
    /**
     * These widget references stay null until getUIElements finds a matching stream type.
     */
    RelativeLayout _streamWrapperUI;
    ImageView _iconUI;
    TextView _labelUI;

    /** Empty consturctor **/
    public StreamSettings() {

    }

    /** CONSTRUCT STREAM SETTINGS WITH REQUIRED VALUES **/
    /** Will check to make sure the values provided are valid **/
    public StreamSettings(int id, String profilename, String label, String icon, String speakerVolume, String receiverVolume, String whsVolume, String bthsVolume, int userCanView) {
        this._id = id;
        this._profilename = profilename;
        this._label = label;
        this._icon = icon;

        // The loop below maps each index to a route by position: 0 speaker, 1 receiver, 2 whs, 3
        // bths. The same index chains in each branch rely on this order.
        String[] volumeSettings = {speakerVolume, receiverVolume, whsVolume, bthsVolume};

        //setup the defaults
        int tempID = id;
        // The scanner id 99 borrows row 6 of the default tables. Only tempID changes, so _id still
        // holds 99.
        if (tempID == 99) //scanner
        {
            tempID = 6; //use this as default values
        }

        for (int i = 0; i < volumeSettings.length; i++) {
            int _tmpMinValue;
            int _tmpMaxValue;
            int _tmpPresetValue;

            // A null becomes an empty string so that split does not throw. "".split(",") gives one
            // element, so the length check below sends it to the defaults.
            if (volumeSettings[i] == null)
                volumeSettings[i] = "";

            String[] tmpVolume = volumeSettings[i].split(",");

            // A value is used only when it splits into exactly three parts. "0,10" or "0,10,5,1"
            // fall back to defaults, so a null speaker value for id 3 becomes "0,15,7".
            if (volumeSettings[i] == null || volumeSettings[i].isEmpty() || tmpVolume.length != 3) {
                //then we have invalid volume settings, use default values for API level
                //TODO: How to handle missing volume levels??
                if (i == 0) {
                    // A default string always has min 0, the table max and the table preset for
                    // this stream.
                    _speakerVolume = "0" + "," + defaultMaxVolumes[tempID] + "," + defaultPresetVolumes[tempID];
                } else if (i == 1) {
                    _receiverVolume = "0" + "," + defaultMaxVolumes[tempID] + "," + defaultPresetVolumes[tempID];
                } else if (i == 2) {
                    _whsVolume = "0" + "," + defaultMaxVolumes[tempID] + "," + defaultPresetVolumes[tempID];
                } else if (i == 3) {
                    _bthsVolume = "0" + "," + defaultMaxVolumes[tempID] + "," + defaultPresetVolumes[tempID];
                }
            } else {
                    /**
                     * Make sure we have a min volume, max volume and preset volume
                     * check to make sure Preset is between min and max
                     * check to make sure Max is not greater than the android api level default
                     * */

                //mVolMin
                _tmpMinValue = Integer.parseInt(tmpVolume[0].trim());
                //mVolMax
                _tmpMaxValue = Integer.parseInt(tmpVolume[1].trim());
                // Max is capped at the table value, but min is not checked against max. Each part
                // is trimmed, so " 1, 15, 7" parses. A part that is not a number makes parseInt
                // throw NumberFormatException, and that exception leaves the constructor.
                if (_tmpMaxValue > defaultMaxVolumes[tempID]) {
                    _tmpMaxValue = defaultMaxVolumes[tempID];
                }

                //mVolPreset
                _tmpPresetValue = Integer.parseInt(tmpVolume[2].trim());
                // A preset below min or above the capped max becomes half the capped max, rounded
                // down, or the min when that is higher. For id 3, "1,20,18" caps max to 15, 18 is
                // out of range, and the stored value is "1,15,7".
                if (_tmpPresetValue < _tmpMinValue || _tmpPresetValue > _tmpMaxValue) {//out of bounds, we have to recalculate it
                    // The rebuilt string carries the capped max, so getMaxVolume reads the capped
                    // value for this route.
                    if (i == 0) {
                        _speakerVolume = _tmpMinValue + "," + _tmpMaxValue + "," + Math.max(_tmpMinValue, _tmpMaxValue / 2);
                    } else if (i == 1) {
                        _receiverVolume = _tmpMinValue + "," + _tmpMaxValue + "," + Math.max(_tmpMinValue, _tmpMaxValue / 2);
                    } else if (i == 2) {
                        _whsVolume = _tmpMinValue + "," + _tmpMaxValue + "," + Math.max(_tmpMinValue, _tmpMaxValue / 2);
                    } else if (i == 3) {
                        _bthsVolume = _tmpMinValue + "," + _tmpMaxValue + "," + Math.max(_tmpMinValue, _tmpMaxValue / 2);
                    }
                } else {
                    // A preset inside [min, capped max] keeps the caller's string exactly as
                    // passed, spaces included. This is why the three volume getters trim each part
                    // before parsing.
                    if (i == 0) {
                        _speakerVolume = volumeSettings[i];
                    } else if (i == 1) {
                        _receiverVolume = volumeSettings[i];
                    } else if (i == 2) {
                        _whsVolume = volumeSettings[i];
                    } else if (i == 3) {
                        _bthsVolume = volumeSettings[i];
                    }
                }

            }

        }

        // The visibility flag is stored without any check.
        this._userCanView = userCanView;
    }

    /** FETCH VIEW REFERENCES **/
    //TODO:// Try to only do this once?
    public void getUIElements(int streamType) {
        // Each branch looks up four views by resource id in the shared activityView. A stream type
        // with no branch leaves the current references unchanged, which means null if no earlier
        // call set them. A view that is missing from the layout also yields null.
        if (streamType == AudioManager.STREAM_MUSIC) {
            this._sliderUI = (SeekBar) ZVCAudioAPI.activityView.findViewById(R.id.mmSeekbar);
            this._streamWrapperUI = (RelativeLayout) ZVCAudioAPI.activityView.findViewById(R.id.multimedia_slider);
            this._iconUI = (ImageView) ZVCAudioAPI.activityView.findViewById(R.id.mm_icon);
            this._labelUI = (TextView) ZVCAudioAPI.activityView.findViewById(R.id.multimediaLabel);
        } else if (streamType == AudioManager.STREAM_RING) {
            this._sliderUI = (SeekBar) ZVCAudioAPI.activityView.findViewById(R.id.ringtoneSeekbar);
            this._streamWrapperUI = (RelativeLayout) ZVCAudioAPI.activityView.findViewById(R.id.ringtone_slider);
            this._iconUI = (ImageView) ZVCAudioAPI.activityView.findViewById(R.id.ringtone_icon);
            this._labelUI = (TextView) ZVCAudioAPI.activityView.findViewById(R.id.ringtoneLabel);
        } else if (streamType == AudioManager.STREAM_NOTIFICATION) {
            this._sliderUI = (SeekBar) ZVCAudioAPI.activityView.findViewById(R.id.notificationsSeekbar);
            this._streamWrapperUI = (RelativeLayout) ZVCAudioAPI.activityView.findViewById(R.id.notifications_slider);
            this._iconUI = (ImageView) ZVCAudioAPI.activityView.findViewById(R.id.notifications_icon);
            this._labelUI = (TextView) ZVCAudioAPI.activityView.findViewById(R.id.notificationsLabel);
        } else if (streamType == AudioManager.STREAM_ALARM) {
            this._sliderUI = (SeekBar) ZVCAudioAPI.activityView.findViewById(R.id.alarmSeekbar);
            this._streamWrapperUI = (RelativeLayout) ZVCAudioAPI.activityView.findViewById(R.id.alarm_slider);
            this._iconUI = (ImageView) ZVCAudioAPI.activityView.findViewById(R.id.alarm_icon);
            this._labelUI = (TextView) ZVCAudioAPI.activityView.findViewById(R.id.alarmLabel);
        } else if (streamType == AudioManager.STREAM_SYSTEM) {
            this._sliderUI = (SeekBar) ZVCAudioAPI.activityView.findViewById(R.id.systemSeekbar);
            this._streamWrapperUI = (RelativeLayout) ZVCAudioAPI.activityView.findViewById(R.id.system_slider);
            this._iconUI = (ImageView) ZVCAudioAPI.activityView.findViewById(R.id.system_icon);
            this._labelUI = (TextView) ZVCAudioAPI.activityView.findViewById(R.id.systemLabel);
        } else if (streamType == AudioManager.STREAM_VOICE_CALL) {
            this._sliderUI = (SeekBar) ZVCAudioAPI.activityView.findViewById(R.id.incallSeekbar);
            this._streamWrapperUI = (RelativeLayout) ZVCAudioAPI.activityView.findViewById(R.id.incall_slider);
            this._iconUI = (ImageView) ZVCAudioAPI.activityView.findViewById(R.id.incall_icon);
            this._labelUI = (TextView) ZVCAudioAPI.activityView.findViewById(R.id.incallLabel);
        } else if (streamType == 99) { //scanner
            // 99 is the same scanner id that the constructor maps to default row 6.
            this._sliderUI = (SeekBar) ZVCAudioAPI.activityView.findViewById(R.id.scannerSeekbar);
            this._streamWrapperUI = (RelativeLayout) ZVCAudioAPI.activityView.findViewById(R.id.scanner_slider);
            this._iconUI = (ImageView) ZVCAudioAPI.activityView.findViewById(R.id.scanner_icon);
            this._labelUI = (TextView) ZVCAudioAPI.activityView.findViewById(R.id.scannerLabel);
        }
    }

    /**
     * SETTINGS GETTERS & SETTERS
     **/

    public int getID() {
        return _id;
    }

    public String getProfileName() {
        return _profilename;
    }

    public String getLabel() {
        return _label;
    }

    public String getIcon() {
        return _icon;
    }

    public String getSpeakerVolume() {
        return _speakerVolume;
    }

    public String getReceiverVolume() {
        return _receiverVolume;
    }

    public String getWHSVolume() {
        return _whsVolume;
    }

    public String getBTHSVolume() {
        return _bthsVolume;
    }

    public int getUserCanView() {
        return _userCanView;
    }

    public void setID(int typeID) {
        this._id = typeID;
    }

    public void setProfileName(String profilename) {
        this._profilename = profilename;
    }

    public void setLabel(String label) {
        this._label = label;
    }

    public void setIcon(String icon) {
        this._icon = icon;
    }

    /**
     * The four volume setters skip the constructor's checks. The min, max and preset getters later
     * need a string of at least three comma-separated numbers for the route they read.
     */
    public void setSpeakerVolume(String volumeSettings) {
        this._speakerVolume = volumeSettings;
    }

    public void setReceiverVolume(String volumeSettings) {
        this._receiverVolume = volumeSettings;
    }

    public void setWHSVolume(String volumeSettings) {
        this._whsVolume = volumeSettings;
    }

    public void setBTHSVolume(String volumeSettings) {
        this._bthsVolume = volumeSettings;
    }

    public void setUserCanView(int user_can_view) {
        this._userCanView = user_can_view;
    }

    /**
     * This and the next three getters return the references set by getUIElements, or null before a
     * matching call.
     */
    public RelativeLayout getRelativeLayout() {
        return this._streamWrapperUI;
    }

    public SeekBar getSeekBar() {
        return this._sliderUI;
    }

    public ImageView getImageView() {
        return this._iconUI;
    }

    public TextView getTextView() {
        return this._labelUI;
    }

    /**
     * The mode is matched without regard to case against "whs", "speaker", "bths" and "receiver".
     * Any other mode leaves mVol null, and the split below then throws NullPointerException.
     */
    public int getMaxVolume(String audioMode) {
        String mVol = null;
        if (audioMode.equalsIgnoreCase("whs")) {
            mVol = getWHSVolume();
        } else if (audioMode.equalsIgnoreCase("speaker")) {
            mVol = getSpeakerVolume();
        } else if (audioMode.equalsIgnoreCase("bths")) {
            mVol = getBTHSVolume();
        } else if (audioMode.equalsIgnoreCase("receiver")) {
            mVol = getReceiverVolume();
        }
        // Field 1 is max, so "0,15,7" gives 15.
        List<String> volumeLevels = Arrays.asList(mVol.split(","));
        return Integer.parseInt(volumeLevels.get(1).trim());
    }

    /**
     * Uses the same mode matching and null outcome as getMaxVolume, but reads field 0.
     */
    public int getMinVolume(String audioMode) {
        String mVol = null;
        if (audioMode.equalsIgnoreCase("whs")) {
            mVol = getWHSVolume();
        } else if (audioMode.equalsIgnoreCase("speaker")) {
            mVol = getSpeakerVolume();
        } else if (audioMode.equalsIgnoreCase("bths")) {
            mVol = getBTHSVolume();
        } else if (audioMode.equalsIgnoreCase("receiver")) {
            mVol = getReceiverVolume();
        }
        List<String> volumeLevels = Arrays.asList(mVol.split(","));
        // For "2,10,5" this returns 2.
        return Integer.parseInt(volumeLevels.get(0).trim());
    }

    /**
     * Uses the same mode matching as getMaxVolume and reads field 2, the preset.
     */
    public int getPresetVolume(String audioMode) {
        String mVol = null;
        if (audioMode.equalsIgnoreCase("whs")) {
            mVol = getWHSVolume();
        } else if (audioMode.equalsIgnoreCase("speaker")) {
            mVol = getSpeakerVolume();
        } else if (audioMode.equalsIgnoreCase("bths")) {
            mVol = getBTHSVolume();
        } else if (audioMode.equalsIgnoreCase("receiver")) {
            mVol = getReceiverVolume();
        }
        List<String> volumeLevels = Arrays.asList(mVol.split(","));
        // For a recomputed string such as "1,15,7" this returns 7.
        return Integer.parseInt(volumeLevels.get(2).trim());
    }

}
