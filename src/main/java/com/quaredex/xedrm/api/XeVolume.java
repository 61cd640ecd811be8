/*
 * Changes a user's storage volume quota. It first resolves the user's volume id through
 * XeUserGroup.getUser, then sends the updateVolume operation as a GET with the volume id, maximum
 * size and start and end values. When no volume id is found, both update methods return a Result
 * wrapping a BizCheckedException with ERR_0004; they neither throw nor call the service.
 */
package com.quaredex.xedrm.api;

import com.quaredex.xedrm.api.resp.BizCheckedException;
import com.quaredex.xedrm.api.resp.ErrCode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;

public class XeVolume {

    protected XeConnect con;
    /**
     * Operation name used by both update overloads; it is fixed here rather than taken from the
     * method name as in XeFolder.
     */
    private String updateVolApi = "updateVolume";

    public XeVolume(XeConnect con) {
        this.con = con;
    }

    // Looks up the user's volume id; null if the user or volume info is missing
    private String getVolumeId(String userId) {
        String volumeId = null;
        XeUserGroup xe = new XeUserGroup(con);

        Result res = xe.getUser(userId);
        
        if (res.isSuccess()) {
        	try
        	{
	            // A missing volume_info yields null, and the next line then throws
	            // NullPointerException; a value of another type throws ClassCastException. Both
	            // are swallowed, so volumeId stays null.
	            JSONObject obj = (JSONObject) res.getJsonObject().get("volume_info");
	            volumeId = (String) obj.get("volumeId");
        	}
        	catch (ClassCastException | NullPointerException e)
        	{
        		
        	}
        }
        return volumeId;
    }

    public Result updateVolumeMaxSize(String userId, Long maxSize, Date startDate, Date endDate) {
        final String dateFormat = "yyyy-MM-dd";
        // Created per call, so this formatter, which is not thread-safe, is never shared between
        // threads.
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);

        String start = null;
        String end = null;
        if (startDate != null) {
            start = df.format(startDate);
        }
        if (endDate != null) {
            end = df.format(endDate);
        }
        final Map<String, String> values = new HashMap<String, String>();
        // A null date still puts its key into the map, with a null value, instead of omitting it.
        values.put("start", start);
        values.put("end", end);
        String volId = getVolumeId(userId);
        if (volId != null) {
            values.put("volumeId", volId);
            // String.valueOf turns a null maxSize into the text "null".
            values.put("maxSize", String.valueOf(maxSize));
            return con.requestGet(updateVolApi, values, true, true);
        } else {
            return new Result(new BizCheckedException(ErrCode.ERR_0004, "VolumeId is null. VolumeId"));
        }

    }

    /**
     * Start and end strings are sent exactly as given, unlike the Date overload, which formats
     * them as yyyy-MM-dd.
     */
    public Result updateVolumeMaxSize(String userId, Long maxSize, String startDate, String endDate) {
        final Map<String, String> values = new HashMap<String, String>();
        values.put("start", startDate);
        values.put("end", endDate);
        String volId = getVolumeId(userId);
        if (volId != null) {
            values.put("volumeId", volId);
        } else {
            return new Result(new BizCheckedException(ErrCode.ERR_0004, "VolumeId is null. VolumeId"));
        }
        values.put("maxSize", String.valueOf(maxSize));
        return con.requestGet(updateVolApi,values, true, true);

    }

}
