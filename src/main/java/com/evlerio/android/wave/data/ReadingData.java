/*
 * Holds one measurement as a type key and a float value; the id and reading id stay 0 until set,
 * and only this package can call setReadingID.
 */
package com.evlerio.android.wave.data;

public class ReadingData {
    private int _id;
    private int _readingId;
    private String _rkey;
    private float _rval;
    /**
     * Marks a default measurement whose feed value was missing or unparsable.
     */
    public static float NULL_READING_VALUE = -9999;
    
    public ReadingData(String rkey, float rvalue)
    {
        _rkey = rkey;
        _rval = rvalue;
    }

    public int getID() { return _id; }
    public void setID(int id) { _id = id; }
    
    public int getReadingID() { return _readingId; }
    void setReadingID(int readingId) { _readingId = readingId; }
    
    public String getRKey() { return _rkey; }
    public void setRKey(String rkey) { _rkey = rkey; }
    
    public float getRVal() { return _rval; }
    public void setRVal(float rval) { _rval = rval; }
}
