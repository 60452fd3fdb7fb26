/*
 * Base for every health reading. The constructor stamps the current time with the default zone's
 * offset, writes device, OS and library details into extras and draws a random activity id, and
 * each subclass constructor then sets its DataType. Gson's @SerializedName and @Expose map the
 * fields to JSON names. setTimestamp keeps timestamp and utcOffset in step, and because the
 * constructor calls overridable setters, a subclass override such as Routine's runs during
 * construction. addRawData lets subclasses keep an unconverted reading in extras under raw_data.
 */
package com.belnovel.mobile.model;

import android.os.Build;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.belnovel.mobile.BelnovelManager;
import com.belnovel.util.DateFormats;
import com.belnovel.util.Logger;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

public class Measurement implements Serializable {

    static final long serialVersionUID = -1L;
    protected static Logger logger = new Logger(true);

    @SerializedName("timestamp")
    @Expose
    private Date timestamp;
    @SerializedName("utc_offset")
    @Expose
    private String utcOffset;
    @SerializedName("original_source")
    @Expose
    private String originalSource;
    @SerializedName("intermediary_source")
    @Expose
    private String intermediarySource;
    @SerializedName("device")
    @Expose
    private String device;

    @SerializedName("_id")
    @Expose
    private String recordId;

    private EmptyRecord[] records;

    private DataType dataType;

    /**
     * label is the wire name, and dataClass and arrayClass are the model and array types for it;
     * None has an empty label and null classes, and THIRD_PARTY maps to the base Measurement.
     */
    public enum DataType {
        @SerializedName("none")             None("", null, null),
        @SerializedName("biometrics")       Biometrics("biometrics", com.belnovel.mobile.model.Biometrics.class, com.belnovel.mobile.model.Biometrics[].class),
        @SerializedName("diabetes")         Diabetes("diabetes", com.belnovel.mobile.model.Diabetes.class, com.belnovel.mobile.model.Diabetes[].class),
        @SerializedName("weight")           Weight("weight", com.belnovel.mobile.model.Weight.class, com.belnovel.mobile.model.Weight[].class),
        @SerializedName("routine")          Routine("routine", com.belnovel.mobile.model.Routine.class, com.belnovel.mobile.model.Routine[].class),
        @SerializedName("nutrition")        Nutrition("nutrition", com.belnovel.mobile.model.Nutrition.class, com.belnovel.mobile.model.Nutrition[].class),
        @SerializedName("fitness")          Fitness("fitness", com.belnovel.mobile.model.Fitness.class, com.belnovel.mobile.model.Fitness[].class),
        @SerializedName("sleep")            Sleep("sleep", com.belnovel.mobile.model.Sleep.class, com.belnovel.mobile.model.Sleep[].class),
        @SerializedName("3rd_party")        THIRD_PARTY("3rd_party", Measurement.class, Measurement[].class);


        String label;
        Class<? extends Measurement> dataClass;
        Class<? extends Measurement[]> arrayClass;

        DataType(String label, Class<? extends Measurement> dataClass, Class<? extends Measurement[]> arrayClass) {
            this.label = label;
            this.dataClass = dataClass;
            this.arrayClass = arrayClass;
        }

        public String getLabel() {
            return label;
        }

        public Class<? extends Measurement> getDataClass() {
            return dataClass;
        }
    }

    @SerializedName("extras")
    @Expose
    private final Map<String, Object> extras = new HashMap<String, Object>();
    @SerializedName("source")
    @Expose
    private String source = "validicmobile";
    @SerializedName("source_name")
    @Expose
    private String sourceName = "BelnovelMobile";
    @SerializedName("validated")
    @Expose
    private Boolean validated = null;
    @SerializedName("activity_id")
    @Expose
    private String activityId;

    /**
     * Runs before any subclass constructor body, so dataType stays null until the subclass sets
     * it.
     */
    public Measurement() {
        this.setTimestamp(Calendar.getInstance().getTime());

        // Sets the offset just computed back again; where a subclass overrides setUtcOffset, that
        // override runs here.
        setUtcOffset(getUtcOffset());

        populateDeviceInfo();

        this.activityId = UUID.randomUUID().toString();
    }

    /**
     * Example: two Weight and one Sleep give {Weight=2, Sleep=1}; null or empty input gives an
     * empty map.
     */
    public static Map<DataType, Integer> countByDataType(Collection<Measurement> data) {
        Map<DataType, Integer> counts = new HashMap<DataType, Integer>();

        if (data == null || data.isEmpty()) return counts;

        Integer current;
        for (Measurement measurement : data) {
            // A measurement whose data type was never set is counted under a null key, which
            // HashMap accepts.
            current = counts.get(measurement.getDataType());
            if (current == null) {
                current = 0;
            }

            counts.put(measurement.getDataType(), ++current);
        }

        return counts;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        setTimestamp(timestamp, TimeZone.getDefault());
    }

    /**
     * The instant is stored unchanged; only utcOffset depends on tz, formatted for that instant so
     * daylight saving applies.
     */
    public void setTimestamp(Date timestamp, TimeZone tz) {
        this.timestamp = timestamp;
        Calendar c = GregorianCalendar.getInstance(tz);
        c.setTimeZone(tz);
        c.setTime(timestamp);
        SimpleDateFormat offsetFormat = DateFormats.createZoneOffsetFormat();
        offsetFormat.setTimeZone(tz);
        this.utcOffset = offsetFormat.format(c.getTime());
    }

    public String getUtcOffset() {
        return utcOffset;
    }

    public void setUtcOffset(String utcOffset) {this.utcOffset = utcOffset;}


    public String getIntermediarySource() {
        return intermediarySource;
    }

    public void setIntermediarySource(String intermediarySource) {
        this.intermediarySource = intermediarySource;
    }

    public void setOriginalSource(String originalSource) {
        this.originalSource = originalSource;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getRecordId() {
        return recordId;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    /**
     * The cast is unchecked, so a wrong T shows up as ClassCastException where the caller uses the
     * result.
     */
    public <T> T getExtra(String key) {
        Object value = extras.get(key);

        if (value != null) {
            return (T) value;
        }

        return null;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId){
        this.activityId = activityId;
    }

    public EmptyRecord[] getRecords() {
        return records;
    }

    public void setRecords(EmptyRecord[] records) {
        this.records = records;
    }

    public DataType getDataType() {
        return this.dataType;
    }

    public void setDataType(DataType dataType) {
        this.dataType = dataType;
    }

    public boolean isSamsungHealth() {
        return "BelnovelMobile Samsung Health".equals(getIntermediarySource());
    }

    /**
     * Records device, OS and library details in the extras.
     */
    private void populateDeviceInfo() {
        Map<String, Object> data = extras;

        data.put("mobile_device_manufacturer", Build.MANUFACTURER);
        data.put("mobile_device_model_number", Build.MODEL);
        data.put("belnovel_library_version", BelnovelManager.getSdkVersion());
        data.put("mobile_os_version", Build.VERSION.RELEASE);
        data.put("mobile_os", "Android");
    }

    <T extends Enum> void addRawData(String key, String source, T value) {
        // Puts a RawValue of the source text and the unit enum under key in the raw_data map,
        // creating that map on first use; a later call with the same key replaces the entry.
        try {
            Object o  = extras.get("raw_data");

            Map<String, RawValue<T>> rawData;

            if (o == null) {
                rawData = new HashMap<String, RawValue<T>>();
            } else {
                // Only the Map type is checked here; a raw_data value that is not a Map throws
                // ClassCastException, which is logged, and the entry is dropped.
                rawData = (Map<String, RawValue<T>>)o;
            }

            rawData.put(key, new RawValue<T>(source, value));

            // Needed when the map was just created; otherwise it puts the same map back.
            extras.put("raw_data", rawData);
        } catch (ClassCastException e) {
            logger.logException(e);
        }
    }

    /**
     * Not static, so each RawValue keeps a reference to its enclosing Measurement.
     */
    class RawValue<T> implements Serializable {
        @Expose
        public final String source;
        @Expose
        public final T value;

        RawValue(String source, T value){
            this.source = source;
            this.value = value;
        }
    }
}
