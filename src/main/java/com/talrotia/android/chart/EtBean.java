/*
 * Keeps named values in a map and can announce changes to them as java.beans property-change
 * events. Values go in through set, setNotNotify or setAndForceNotify and come back through get or
 * the typed getters, which cast the stored object and fall back to a default when the key is
 * absent or mapped to null. The PropertyChangeSupport is created lazily by addListener, so until
 * then no setter fires anything. Events carry the constructor's source as their origin, or this
 * bean when that source is null.
 */
package com.talrotia.android.chart;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

public class EtBean {
    /**
     * HashMap accepts null values, and the getters treat a key mapped to null the same as a
     * missing key.
     */
    protected Map<String, Object> real;
    /**
     * Stays null until the first addListener call, so every firing path checks it first.
     */
    protected PropertyChangeSupport fireSupport;
    private Object source;
    public EtBean(Object source) {
        this.source = source;
        real = new HashMap<String, Object>();
    }
    public boolean setNotNotify(String propName, Object value) {
        boolean isValueChange = false;
        Object old = real.put(propName, value);
        // Compares references first: storing Integer 1000 over a different Integer 1000 object
        // returns true, while storing the same reference, or null over null or a missing key,
        // returns false.
        isValueChange = old != value || (value != null && !value.equals(old));
        return isValueChange;
    }

    public boolean set(String propName, Object value) {
        boolean isValueChange = false;
        Object old;
        if (fireSupport != null) {
            // The put runs while the arguments are evaluated, so listeners already read the new
            // value. PropertyChangeSupport skips equal non-null pairs, so this call can return
            // true even when no event fired.
            fireSupport.firePropertyChange(propName, old = real.put(propName, value), value);
        } else {
            old = real.put(propName, value);
        }
        isValueChange = old != value || (value != null && !value.equals(old));
        return isValueChange;
    }

    /**
     * Notifies even when the stored value is unchanged, because onlyNotify never passes the real
     * old value.
     */
    public void setAndForceNotify(String propName, Object value) {
        real.put(propName, value);
        onlyNotify(propName, value);

    }

    public void onlyNotify(String propName, Object value) {
        if (fireSupport != null) {
            if (value != null) {
                // A null old value keeps PropertyChangeSupport from treating the pair as equal.
                fireSupport.firePropertyChange(propName, null, value);
            } else {
                // a non-null old value makes the event fire even when the new value is null
                fireSupport.firePropertyChange(propName, EtBean.class, value);
            }

        }
    }

    public Object get(String propName) {
        return real.get(propName);
    }

    /**
     * The default is returned both for a missing key and for a key stored as null.
     */
    public Object get(String propName, Object defaultValue) {
        Object v = real.get(propName);
        if (v != null) {
            return v;
        }
        return defaultValue;
    }

    public void remove(String propName) {
        real.remove(propName);
    }

    public void clear() {
        real.clear();
    }

    public boolean getBoolean(String propName) {
        return getBoolean(propName, false);
    }

    /**
     * Each typed getter casts without conversion, so a stored value of another wrapper type throws
     * ClassCastException instead of returning the default.
     */
    public boolean getBoolean(String propName, boolean defaultValue) {
        Object v = real.get(propName);
        if (v != null) {
            return ((Boolean) v).booleanValue();
        }
        return defaultValue;
    }

    public byte getByte(String propName) {
        return getByte(propName, (byte) 0);
    }

    public byte getByte(String propName, byte defaultValue) {
        Object v = real.get(propName);
        if (v != null) {
            return ((Byte) v).byteValue();
        }
        return defaultValue;
    }

    public char getChar(String propName) {
        return getChar(propName, (char) 0);
    }

    public char getChar(String propName, char defaultValue) {
        Object v = real.get(propName);
        if (v != null) {
            return ((Character) v).charValue();
        }
        return defaultValue;
    }

    public short getShort(String propName) {
        return getShort(propName, (short) 0);
    }

    public short getShort(String propName, short defaultValue) {
        Object v = real.get(propName);
        if (v != null) {
            return ((Short) v).shortValue();
        }
        return defaultValue;
    }

    public int getInt(String propName) {
        return getInt(propName, 0);
    }

    public int getInt(String propName, int defaultValue) {
        Object v = real.get(propName);
        if (v != null) {
            return ((Integer) v).intValue();
        }
        return defaultValue;
    }

    public long getLong(String propName) {
        return getLong(propName, 0);
    }

    /**
     * No widening happens: after set("n", 5) the value is an Integer, so getLong("n") throws
     * instead of returning 5L.
     */
    public long getLong(String propName, long defaultValue) {
        Object v = real.get(propName);
        if (v != null) {
            return ((Long) v).longValue();
        }
        return defaultValue;
    }

    public float getFloat(String propName) {
        return getFloat(propName, 0.0f);
    }

    public float getFloat(String propName, float defaultValue) {
        Object v = real.get(propName);
        if (v != null) {
            return ((Float) v).floatValue();
        }
        return defaultValue;
    }

    public double getDouble(String propName) {
        return getDouble(propName, 0.0);
    }

    public double getDouble(String propName, double defaultValue) {
        Object v = real.get(propName);
        if (v != null) {
            return ((Double) v).doubleValue();
        }
        return defaultValue;
    }

    public CharSequence getCharSequence(String propName) {
        // Casts to String, so a stored StringBuilder throws here, while the two-argument form
        // accepts any CharSequence.
        return (String) real.get(propName);
    }

    public CharSequence getCharSequence(String propName, CharSequence sequence) {
        Object o = sequence;
        Object v = real.get(propName);
        if (v != null) {
            return (CharSequence) v;
        }
        return (CharSequence) o;
    }

    public String getString(String propName) {
        return (String) real.get(propName);
    }

    public String getString(String propName, String s) {
        Object o = s;
        Object v = real.get(propName);
        if (v != null) {
            return (String) v;
        }
        return (String) o;
    }

    /**
     * A null name subscribes the listener to every property. Any other name limits it to events
     * with that exact name.
     */
    public void addListener(String name, PropertyChangeListener listener) {
        if (fireSupport == null) {
            if (source == null) {
                fireSupport = new PropertyChangeSupport(this);
            } else {
                fireSupport = new PropertyChangeSupport(source);
            }
        }
        if (name == null) {
            fireSupport.addPropertyChangeListener(listener);
        } else {
            fireSupport.addPropertyChangeListener(name, listener);
        }
    }

    /**
     * Does nothing before any listener has been added, because fireSupport does not exist yet.
     */
    public void removeListener(String name, PropertyChangeListener listener) {
        if (fireSupport != null) {
            if (name == null) {
                fireSupport.removePropertyChangeListener(listener);
            } else {
                fireSupport.removePropertyChangeListener(name, listener);
            }
        }
    }
}
