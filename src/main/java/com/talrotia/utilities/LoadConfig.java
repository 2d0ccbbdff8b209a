package com.talrotia.utilities;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * <p>
 * Load key value configuration file for configuration directory
 * <p>
 * the configuration file with key value format
 * <p>
 * number value maybe multiple config separate by one ',' or multiple
 * characters separate by multiple ','
 *
 */
public class LoadConfig {
    /**
     * read value by file name and key, not multiple
     *
     * @param _file file name
     * @param _key  key
     * @return single value
     */
    public static String readValue(String _file, String _key) {
        Properties prop = new Properties();
        BufferedInputStream stream = null;
        String value = null;
        try {
            // The file is looked up on the classpath under "config/". Any failure, including a
            // missing resource, is printed and the method returns null.
            stream = new BufferedInputStream(LoadConfig.class.getClassLoader().getResourceAsStream("config/"+_file));
            prop.load(stream);
            // Only this one key is kept. A value with commas comes back as one raw string for
            // construct to split.
            value = prop.getProperty(_key);
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            if(stream != null){
                try{
                    stream.close();
                }catch(IOException ex){
                    ex.printStackTrace();
                }
            }
        }
        // Null when the key is absent or loading failed.
        return value;
    }

    /**
     * read all values by file name in a map
     *
     * @param _file file name
     * @return map fill with all values
     */
    public static Map<String, String> readValues(String _file) {
        Properties prop = new Properties();
        BufferedInputStream stream = null;
        String value = null;
        Map<String, String> map = new HashMap<String, String>();
        try {
            // A missing resource or a load failure leaves the map empty rather than throwing.
            stream = new BufferedInputStream(LoadConfig.class.getClassLoader().getResourceAsStream("config/"+_file));
            prop.load(stream);
            // Properties holds Object keys. The double cast relies on a file loaded by
            // Properties.load having only String keys.
            Set<String> nameSet = (Set<String>) (Set) prop.keySet();
            Iterator<String> iter = nameSet.iterator();
            while (iter.hasNext()) {
                String name = iter.next();
                value = prop.getProperty(name);
                map.put(name, value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally{
            if(stream != null){
                try{
                    stream.close();
                }catch(IOException ex){
                    ex.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * read all value by file name in a token url
     *
     * @param _file file name
     * @return Map token Url
     */
    public static Map<String, String> readTokenUrl(String _file) {
        Properties prop = new Properties();
        Map<String, String> map = new HashMap<String, String>();
        BufferedInputStream stream = null;
        String value = null;
        try {
            // Same loading as readValues. Any failure yields an empty map.
            stream = new BufferedInputStream(LoadConfig.class.getClassLoader().getResourceAsStream("config/"+_file));
            prop.load(stream);
            Set<String> nameSet = (Set<String>) (Set) prop.keySet();
            Iterator<String> iter = nameSet.iterator();
            while (iter.hasNext()) {
                String name = iter.next();
                value = prop.getProperty(name);
                map.put(name, value);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * read all values by file name in a map
     *
     * @param _file file name
     * @return map fill with all values
     */
    public static Map<String, String> readNewsUrl(String _file) {
        Properties prop = new Properties();
        BufferedInputStream stream = null;
        Map<String, String> map = new HashMap<String, String>();
        String value = null;

        try {
            // Same loading as readValues. Any failure yields an empty map.
            stream  = new BufferedInputStream(LoadConfig.class.getClassLoader().getResourceAsStream("config/"+_file));
            prop.load(stream);
            Set<String> nameSet = (Set<String>) (Set) prop.keySet();
            Iterator<String> iter = nameSet.iterator();
            while (iter.hasNext()) {
                String name = iter.next();
                value = prop.getProperty(name);
                map.put(name, value);
            }
        } catch (Exception ex) {
           ex.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * convert string separate by "," to array
     *
     * @param map input value
     * @return result map
     */
    public static Map<String, String[]> construct(Map<String, String> map) {
        Map<String, String[]> formatMap = new HashMap<String, String[]>();
        Set<Map.Entry<String, String>> temp = map.entrySet();
        Iterator<Map.Entry<String, String>> iterator = temp.iterator();

        Map.Entry<String, String> entry;
        String key = null;
        String[] values = null;

        for (int i = 0; iterator.hasNext(); i++) {
            entry = iterator.next();
            key = entry.getKey();
            // String.split drops trailing empty parts: "a,b,," gives [a, b] but "a,,b" gives [a,
            // "", b]. A null value throws here.
            values = entry.getValue().split(",");
            formatMap.put(key, values);

        }
        return formatMap;
    }

    /**
     * reverse map values
     * <p>a > b,c,d => b > a, c > a, d > a
     *
     * @param map Map<String,String>
     * @return inverse Map<String,String[]>
     */
    public static Map<String, String[]> constructInverse(Map<String, String> map) {
        Map<String, String[]> formatMap = new HashMap<String, String[]>();
        Set<Map.Entry<String, String>> temp = map.entrySet();
        Iterator<Map.Entry<String, String>> iterator = temp.iterator();
        Map.Entry<String, String> entry;
        String key = null;
        String[] values = null;
        // Example: {x:"b,c", y:"c"} gives b to [x] and c to [x, y] or [y, x], following HashMap
        // iteration order.
        for (int i = 0; iterator.hasNext(); i++) {
            entry = iterator.next();
            key = entry.getKey();
            values = entry.getValue().split(",");
            for (int j = 0; j < values.length; j++) {
                // Each hit copies the array one slot longer. A value repeated in one entry records
                // the key twice.
                if (formatMap.get(values[j]) == null) {
                    formatMap.put(values[j], new String[]{key});
                } else {
                    String[] val = formatMap.get(values[j]);
                    String[] temp2 = new String[val.length + 1];
                    System.arraycopy(val, 0, temp2, 0, val.length);
                    temp2[val.length] = key;
                    formatMap.put(values[j], temp2);
                }
            }
        }
        return formatMap;
    }

    /**
     * group keys by their value
     * @param map Map with parameters
     * @return map from each value to the keys holding it
     */
    public Map<String, List<String>> constructMap(Map<String, String> map) {
        Map<String, List<String>> formatMap = new HashMap<String, List<String>>();
        Iterator<String> iterator = map.keySet().iterator();
        String realCode = null;
        String culCode = null;
        List<String> list = null;
        // HashMap accepts a null value, so keys whose value is null are grouped under a null key.
        for (int i = 0; iterator.hasNext(); i++) {
            realCode = iterator.next();
            culCode = map.get(realCode);
            list = formatMap.get(culCode);
            if (list == null) {
                list = new ArrayList<String>();
                formatMap.put(culCode, list);
            }
            list.add(realCode);
        }
        return formatMap;
    }

}
