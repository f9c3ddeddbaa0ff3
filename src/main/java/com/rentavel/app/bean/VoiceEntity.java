/*
 * Represents one voice recording, or a group of recordings, parsed from a server JSON listing and
 * passed between Android components as a Parcelable. parseList reads the UserVoice, ManVoice and
 * SysVoice arrays, in that order, into one flat list and marks each entry's Type with a negative
 * code for its source. SysVoice records are nested under their group entry. parse fills a single
 * record from its JSON fields. With issave set, the raw JSON is written to
 * AppConfig.FILE_VOICELIST once all three arrays have parsed.
 */
package com.rentavel.app.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.rentavel.app.AppConfig;
import com.rentavel.app.AppException;
import com.rentavel.app.util.FileUtils;
import com.rentavel.app.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class VoiceEntity implements Parcelable {
    private int id=0;

    private String date="";

    private String name="";

    private String duration="";

    private String url="";
    private int selectedState=0;
    /**
     * Starts at 1. parseList overwrites it with -2, -6, -3 or -4 according to the array the entry
     * came from.
     */
    private int Type = 1;
    private String fileName = "";
    private String FilePath = "";
    /**
     * expanded and voiceList are not written to the parcel, so a copy read back from a parcel has
     * expanded false and no nested list.
     */
    private boolean expanded=false;
    private ArrayList<VoiceEntity> voiceList=null;

    public VoiceEntity() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: one int, four strings, two
     * ints, then two strings. Changing the order in only one of the two methods misreads every
     * later field.
     */
    public VoiceEntity(Parcel source) {
        id = source.readInt();
        date = source.readString();
        name = source.readString();
        duration = source.readString();
        url = source.readString();
        selectedState=source.readInt();
        Type=source.readInt();
        fileName = source.readString();
        FilePath = source.readString();
    }

    public ArrayList<VoiceEntity> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(ArrayList<VoiceEntity> voiceList) {
        this.voiceList = voiceList;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeString(name);
        dest.writeString(duration);
        dest.writeString(url);
        dest.writeInt(selectedState);
        dest.writeInt(Type);
        dest.writeString(fileName);
        dest.writeString(FilePath);
    }

    public static final Parcelable.Creator<VoiceEntity> CREATOR = new Parcelable.Creator<VoiceEntity>() {

        @Override
        public VoiceEntity createFromParcel(Parcel source) {
            return new VoiceEntity(source);
        }

        @Override
        public VoiceEntity[] newArray(int size) {
            return new VoiceEntity[size];
        }
    };

    /**
     * Same check as User.isNull: true only for a present value whose string form is null in any
     * letter case; a missing key gives false.
     */
    public static boolean isNull(JSONObject jsonObject, String key) {

        boolean isNull = false;
        try {
            isNull = "null".equalsIgnoreCase(jsonObject.getString(key));
        } catch (JSONException e) {
        }
        return isNull;
    }

    /**
     * Returns null for null json; otherwise it returns a list, which may be empty. getJSONArray
     * throws when UserVoice, ManVoice or SysVoice is missing, so all three keys must be present.
     * That exception is logged, rethrown as AppException, and nothing is saved. Example: one user
     * item, an empty ManVoice and one SysVoice group with two records give a list of two entries,
     * the group holding a nested list of two.
     */
    public static ArrayList<VoiceEntity> parseList(boolean issave, Context context, final String json)
            throws AppException {
        ArrayList<VoiceEntity> voiceList = new ArrayList<VoiceEntity>();
        if (json != null) {
            try {
                JSONObject obj = new JSONObject(json);
                JSONArray userVoice = obj.getJSONArray("UserVoice");
                if (userVoice != null && userVoice.length() != 0) {
                    for (int i = 0; i < userVoice.length(); i++) {
                        JSONObject jo = userVoice.getJSONObject(i);
                        if (jo != null) {
                            VoiceEntity ve = parse(jo);
                            ve.setType(-2);
                            voiceList.add(ve);
                        }
                    }
                }
                JSONArray manVoice = obj.getJSONArray("ManVoice");
                if (manVoice != null && manVoice.length() != 0) {
                    for (int i = 0; i < manVoice.length(); i++) {
                        JSONObject jo = manVoice.getJSONObject(i);
                        if (jo != null) {
                            VoiceEntity ve = parse(jo);
                            ve.setType(-6);
                            voiceList.add(ve);
                        }
                    }
                }
                JSONArray SysVoice = obj.getJSONArray("SysVoice");
                if (SysVoice != null && SysVoice.length() != 0) {
                    for (int i = 0; i < SysVoice.length(); i++) {
                        JSONObject jo = SysVoice.getJSONObject(i);
                        if (jo != null) {
                            // group entry; its records go into the nested list
                            VoiceEntity ve = new VoiceEntity();
                            ve.setType(-3);
                            // The group is added before its fields are set. The list holds this
                            // same object, so the later setters still show in it.
                            voiceList.add(ve);
                            if (jo.has("ID") && !isNull(jo, "ID")) {
                                ve.setId(jo.getInt("ID"));
                            }
                            if (jo.has("Name") && !isNull(jo, "Name")) {
                                ve.setName(jo.getString("Name"));
                            }
                            // A group with no Records, or with an empty array, keeps voiceList
                            // null rather than an empty list.
                            if (jo.has("Records") && !isNull(jo, "Records")) {
                                JSONArray records = jo.getJSONArray("Records");
                                if (records != null && records.length() != 0) {
                                    ArrayList<VoiceEntity> _voiceList = new ArrayList<VoiceEntity>();
                                    for (int j = 0; j < records.length(); j++) {
                                        JSONObject _jo = records.getJSONObject(j);
                                        if (_jo != null) {
                                            VoiceEntity _ve = parse(_jo);
                                            _ve.setType(-4);
                                            _voiceList.add(_ve);
                                        }
                                    }
                                    ve.setVoiceList(_voiceList);
                                }
                            }
                        }
                    }
                }
                // Reached only after every array parsed, so a JSON error means the file is not
                // written.
                if (issave)
                    FileUtils.write(context, AppConfig.FILE_VOICELIST, json);
            } catch (JSONException e) {
                LogUtil.e("voiceEntity", e.toString());
                throw AppException.json(e);
            }
        } else {
            voiceList = null;
        }
        return voiceList;
    }

    /**
     * Returns a new entity even for null input, and a field keeps its default when its key is
     * absent or null. A JSONException, such as a non-numeric ID, is logged and stops reading, so
     * the remaining fields keep their defaults. Duration and url are never set here.
     */
    public static VoiceEntity parse(JSONObject jsonRoot) throws AppException {
        VoiceEntity ve = new VoiceEntity();
        if (jsonRoot != null) {
            try {
                if (jsonRoot.has("ID") && !isNull(jsonRoot, "ID")) {
                    int ID = jsonRoot.getInt("ID");
                    ve.setId(ID);
                }
                if (jsonRoot.has("OldFileName") && !isNull(jsonRoot, "OldFileName")) {
                    // The display name is the original file name with every .wav occurrence
                    // removed, so hello.wav becomes hello.
                    String OldFileName = jsonRoot.getString("OldFileName").replace(".wav", "");
                    ve.setName(OldFileName);
                }
                // The server's new file name goes into fileName, while name holds the original
                // one.
                if (jsonRoot.has("NewFileName") && !isNull(jsonRoot, "NewFileName")) {
                    String NewFileName = jsonRoot.getString("NewFileName");
                    ve.setFileName(NewFileName);
                }
                if (jsonRoot.has("FilePath") && !isNull(jsonRoot, "FilePath")) {
                    ve.setFilePath(jsonRoot.getString("FilePath"));
                }
                if (jsonRoot.has("AddTime") && !isNull(jsonRoot, "AddTime")) {
                    String AddTime = jsonRoot.getString("AddTime");
                    ve.setDate(AddTime);
                }
            } catch (JSONException e) {
                LogUtil.e("VoiceEntity", e.toString());
            }
        }
        return ve;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getSelectedState() {
        return selectedState;
    }

    public void setSelectedState(int selectedState) {
        this.selectedState = selectedState;
    }

    public int getType() {
        return Type;
    }

    public void setType(int type) {
        Type = type;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return FilePath;
    }

    public void setFilePath(String filePath) {
        FilePath = filePath;
    }


}
