/*
 * Wraps a json-simple object or array and builds it from table data, JSON text, a single pair or
 * annotated data objects. Object methods such as putJSONO and removeJSONOExcept work on
 * objectJSON, while addJSONA and the merge methods work on arrayJSON; toString prints whichever is
 * set, the object first. Each merge reads two arrays of row objects and replaces arrayJSON with a
 * new array. Static helpers parse text, turn annotated getters into an object, and keep one row
 * per distinct column value.
 */
package com.welrilor.officeshortcuts.welrilor.param;

import com.welrilor.officeshortcuts.welrilor.data.annotation.ColumnElement;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class GParameters {

    /**
     * The array constructors leave this null.
     */
    private JSONObject objectJSON;
    private JSONArray arrayJSON;

    public GParameters(JSONArray arrayJSON) {
        super();

        this.arrayJSON = arrayJSON;
    }

    public GParameters(JSONArray fullArrayJSON, JSONArray arrayJSON) {
        super();
        // Appends every element of fullArrayJSON to the given arrayJSON in place and keeps that
        // same array, so the caller's array grows too.
        if (fullArrayJSON != null) {

            for (Object o : fullArrayJSON) {
                arrayJSON.add(o);
            }
        }
        this.arrayJSON = arrayJSON;
    }

    public GParameters(JSONObject objectJSON) {
        super();

        this.objectJSON = objectJSON;
    }

    public GParameters(GParameters fullObjectJSON, JSONObject objectJSON) {
        super();

        // Copies every key of fullObjectJSON into the given objectJSON, overwriting equal keys,
        // and keeps that same object.
        if (fullObjectJSON != null && !fullObjectJSON.getJSONObject().isEmpty()) {
            Object[] jsonos = fullObjectJSON.getJSONObject().keySet().toArray();
            for (Object jsono : jsonos) {
                objectJSON.put(jsono, fullObjectJSON.getJSONObject().get(jsono));
            }
        }

        this.objectJSON = objectJSON;
    }

    public GParameters(ArrayList<String> columnNames, Vector<Vector<Object>> tableData) {
        super();
        //loop through table data
        arrayJSON = new JSONArray();
        // Each inner vector becomes one row object, with its i-th value stored under
        // columnNames.get(i). Values that are null or blank after trimming become null, and others
        // are stored trimmed as strings: cell " 42 " in column "qty" gives {"qty":"42"}. A row
        // longer than columnNames throws IndexOutOfBoundsException.
        tableData.forEach((dataRow) -> {
            JSONObject row = new JSONObject();
            int i = 0;
            for (Object columnData : dataRow) {
                row.put(columnNames.get(i), (columnData == null || columnData.toString().trim().equals("")) ? null : columnData.toString().trim());
                i++;
            }
            arrayJSON.add(row);
        });
    }

    public GParameters(String stringToParse) {
        JSONParser parser = new JSONParser();
        try {
            // If the text is not valid JSON the error is logged and objectJSON stays null; a
            // top-level JSON array throws ClassCastException.
            objectJSON = (JSONObject) parser.parse(stringToParse);
        } catch (ParseException ex) {
            Logger.getLogger(GParameters.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public GParameters(String id, String value) {
        objectJSON = new JSONObject();
        // Both parts are stored as strings, and String.valueOf turns null into the text "null".
        objectJSON.put(String.valueOf(id), String.valueOf(value));
    }

    /**
     * gets JSONArray from GParameters
     *
     * @return JSONArray
     */
    public JSONArray getJSONArray() {
        return arrayJSON;
    }

    public void mergeJSONArrays(JSONObject  keyList, JSONArray preferedArray, JSONArray overridenArray){
                
                
                // Keeps the length and order of preferedArray, but replaces each row with the
                // first overridenArray row whose values match in every keyList key. Only keyList's
                // keys are read, not its values, and overriden rows with no match are dropped.
                // Example with key id: prefered [{id:1,v:a},{id:2,v:b}] and overriden [{id:2,v:c}]
                // give [{id:1,v:a},{id:2,v:c}].
                JSONArray 
                        tempArray = new JSONArray(), 
                        preferedKeys =new JSONArray(),
                        overridenKeys=new JSONArray();
                
                ArrayList tempKeyList = new ArrayList<>();
                JSONObject tempRow, tempKeyRow;
                boolean addOverriden;
                int overridenIndex;
                
                for (Object key: keyList.keySet()) {
                    tempKeyList.add(key);
                }
                
                for (Object po :preferedArray) { //key columns of the prefered rows
                    tempRow = (JSONObject) po;
                    tempKeyRow = new JSONObject();
                    for (Object key : tempKeyList) {
                        // A missing column is stored as null, so two rows that both lack a key
                        // still match on it.
                        tempKeyRow.put(key, tempRow.get(key));
                        
                    }
                    preferedKeys.add(tempKeyRow);
                }
                for (Object oo :overridenArray) { //key columns of the overriden rows
                    tempRow = (JSONObject) oo;
                    tempKeyRow = new JSONObject();
                    for (Object key : tempKeyList) {
                        tempKeyRow.put(key, tempRow.get(key));
                        
                        
                    }
                    overridenKeys.add(tempKeyRow);
                }
                
                for (int ip = 0; preferedArray.size() > ip; ip++) {
                    addOverriden = false;
                    overridenIndex = 0;
                    //take from overriden
                    for (int io = 0; overridenArray.size() > io; io++) {
                        // JSONObject is a HashMap, so equals compares the projected pairs by
                        // value; Long 1 and String "1" do not match.
                        if (preferedKeys.get(ip).equals(overridenKeys.get(io))) { 
                            addOverriden = true;
                            overridenIndex = io;
                            break;
                            
                        }
                    }
                    if (addOverriden) {
                        tempArray.add(overridenArray.get(overridenIndex));
                    } else { //take from prefered
                        tempArray.add(preferedArray.get(ip));
                    }

                }
                arrayJSON = tempArray;
    }
    /**
     * MERGE
     * @param keyList THE LIST OF COLUMNS YOU WANT VERIFY DATA WITH (UNIQUE DATA), 
     * @param preferedArray THE ARRAY YOU WANT TO PREFER/OVERRIDE
     * @param overridenArray THE ARRAY THAT WILL BE EXTRACTED FROM  **(THE ARRAY THAT WILL BE OVERRIDEN)**
     */
    public void mergeJSONArraysDios(JSONObject keyList, JSONArray preferedArray, JSONArray overridenArray) {

        // Builds a new array in overridenArray's order. Each overriden row is replaced by its
        // matching prefered row, kept if none matches, or placed after that row when a "+Compare"
        // column differs. Example: keyList {"-id0":"-Compare","+name1":"+Compare"}, prefered
        // [{id:"1",name:"A"}] and overriden [{id:"1",name:"B"}] give
        // [{id:"1",name:"A"},{id:"1",name:"B"}]. If both rows have name "A", only the prefered row
        // is added.
        JSONArray tempArray = new JSONArray();
        // Gathers the overriden rows whose "+Compare" value differed, for the replacement pass
        // below; a row may be added more than once.
        JSONArray tempArrayBoth = new JSONArray();
        
        boolean addPrefered;
        // Counts the keys that start with "+" or "-"; keys with neither prefix are not counted.
        int preferedPlus=0,preferedMinus=0;
        ArrayList tempKeyList = new ArrayList();
 
        for (Object key : keyList.keySet()) {
            tempKeyList.add(key);
        }
        for (Object key : keyList.keySet()) {
            if (key.toString().startsWith("+")) {
                preferedPlus++;
            } else if(key.toString().startsWith("-")){ 
                preferedMinus++;    
            }
            // the last character of a key is its position in the key list
            int index=Integer.valueOf(String.valueOf(key.toString().charAt(key.toString().length()-1)));
            // The position is a single character, so it must be a digit from 0 to the key count
            // minus one. A non-digit ending throws NumberFormatException, and a larger digit
            // throws IndexOutOfBoundsException.
            tempKeyList.set(index, key);
        }
        

        for (Object rowo : overridenArray) {
            boolean both =false;
            addPrefered = false;
            Object compareObject=null,filteredObject=null;
            out:
            for (Object preferedRow : preferedArray) {
                int confermed=0;
                boolean testBoth = false;
                middle:
                for (Object key : tempKeyList) {
                    
                    // Strips +, -, * and =, then every occurrence of the final digit, so "-id0"
                    // reads column "id" and "+a1b1" reads "ab".
                    String tempKey=key.toString().replace("+","").replace("-", "").replace("*", "").replace("=", "").replace(String.valueOf(key.toString().charAt(key.toString().length()-1)),"");
                    // A "-Compare" key needs the same value in both rows; it sets testBoth and
                    // adds to the count. The overriden value's text is compared with the prefered
                    // row's raw value, so the prefered value must be a String.
                    if (keyList.get(key)!= null && keyList.get(key).toString().equals("-Compare")) {
                        if (((JSONObject) rowo).get(tempKey)!= null && ((JSONObject) rowo).get(tempKey).toString().equals(((JSONObject) preferedRow).get(tempKey))) {
                            testBoth=true;
                            confermed++; 
                        }else{ break middle; }
                    }else  if (testBoth && keyList.get(key)!= null && keyList.get(key).toString().equals("+Compare")) {
                        if (((JSONObject) rowo).get(tempKey)!= null && !((JSONObject) rowo).get(tempKey).toString().equals(((JSONObject) preferedRow).get(tempKey))) {
                            filteredObject=rowo; 
                            tempArrayBoth.add(rowo);
                            both = true;
                           
                        } 
                    } else if ( keyList.get(key)!= null && keyList.get(key).toString().equals(String.valueOf(((JSONObject) preferedRow).get(tempKey)))) {
                        confermed++;
                    }else{ break middle; }
                }
            
                // A count equal to all prefixed keys ends the search at this prefered row. A count
                // equal only to the "+" keys accepts the row but keeps searching, so a later such
                // row replaces it.
                if (preferedPlus + preferedMinus == confermed) {
                    addPrefered = true;
                    compareObject = preferedRow;
                    break out;
                } else if(preferedPlus!=0 && preferedPlus==confermed){
                    addPrefered = true;
                    compareObject = preferedRow;
                }
            }
            // Each overriden row adds one or two rows, so the result is never shorter than
            // overridenArray.
            if (addPrefered && both) {
                tempArray.add(compareObject);//add compareObject 
                tempArray.add(filteredObject);//add filteredObject  

            } else if (addPrefered){ //add only compareObject
                tempArray.add(compareObject);//add only compareObject  

            } else {
                tempArray.add(rowo);
            }

        }
        //replace the rows collected in tempArrayBoth with their matching prefered rows
       for (Object rowDel : tempArrayBoth) {
            for (Object preferedRow : preferedArray) {
                // Only "+Compare" keys are read here, without the "-Compare" condition, so any
                // prefered row whose value equals the queued row's value takes that row's place.
                for (Object key : tempKeyList) {
                    String tempKey=key.toString().replace("+","").replace("-", "").replace("*", "").replace("=", "").replace(String.valueOf(key.toString().charAt(key.toString().length()-1)),"");
                    if (keyList.get(key)!= null && keyList.get(key).toString().equals("+Compare")) {
                        if (((JSONObject) rowDel).get(tempKey)!= null && ((JSONObject) rowDel).get(tempKey).toString().equals(((JSONObject) preferedRow).get(tempKey)) && tempArray.contains(rowDel)) {
                            // Inserts the prefered row before the first equal copy, then removes
                            // one equal copy. A row already swapped, by an earlier "+Compare"
                            // key or an earlier copy in the both-list, is left as it is.
                            tempArray.add(tempArray.indexOf(rowDel), preferedRow);
                            tempArray.remove(rowDel);
                        }
                    }
                }
            }
        }

        arrayJSON = tempArray;
    }

    /**
     * MERGE
     * @param key THE COLUMN YOU WANT VERIFY DATA WITH (UNIQUE DATA), 
     * @param preferedArray THE ARRAY YOU WANT TO PREFER/OVERRIDE
     * @param overridenArray THE ARRAY THAT WILL BE EXTRACTED FROM  **(THE ARRAY THAT WILL BE OVERRIDEN)**
     */
    public void mergeJSONArrays(String key, JSONArray preferedArray, JSONArray overridenArray) {

        // The result has overridenArray's length and order; prefered rows that match no overriden
        // row are left out.
        JSONArray tempArray = new JSONArray();
        for (Object rowo : overridenArray) {

            boolean addPrefered = false;
            Object o = null;
            for (Object preferedRow : preferedArray) {
                // There is no break, so when several prefered rows match, the last one wins. An
                // overriden row with a null key value is kept as it is, and the prefered value
                // must be a String equal to the overriden value's text.
                if (((JSONObject) rowo).get(key) != null && ((JSONObject) rowo).get(key).toString().equals(((JSONObject) preferedRow).get(key))) {
                    addPrefered = true;
                    o = preferedRow;
                }
            }

            if (addPrefered) {
                tempArray.add(o);
            } else {
                tempArray.add(rowo);
            }

        }

        arrayJSON = tempArray;
    }

    public static JSONObject getJSONObjectFromDataObject(Object object) {
        JSONObject params = new JSONObject();
        Object value;
        try {
            //converts data objects to jsonobjects

            //get values from data_objects with annotation

            for (Method declaredMethod : object.getClass().getMethods()) {

                ColumnElement columnAnnotation = declaredMethod.getAnnotation(ColumnElement.class);
                if (columnAnnotation != null) {
                    if (declaredMethod.getName().startsWith("get")) {
                        value = declaredMethod.invoke(object, (Object[]) null);
                        params.put(columnAnnotation.columnName(), value);
                    }

                }
            }

        } catch (SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ex) {
            Logger.getLogger(GParameters.class.getName()).log(Level.SEVERE, null, ex);
        }

        return params;
    }

    public void addJSONA(JSONObject rowjson) {
        arrayJSON.add(rowjson);
    }
    
    /**
     * gets JSONObject from GParameters
     *
     * @return JSONObject
     */
    public JSONObject getJSONObject() {
        return objectJSON;
    }

    public void putJSONO(JSONObject objectJSON, Object key, Object value) {

        objectJSON.put(key, value);
        // Puts the pair into the given object and appends that same object to arrayJSON, so later
        // changes to it show in the array.
        arrayJSON.add(objectJSON);
    }

    public void putJSONO(Object key, Object value) {

        objectJSON.put(key, value);

    }

    public void putJSONO(Object value) {
        // Stores the value under the lowest unused numeric key, starting at "0": with "0" and "2"
        // present it uses "1", and with "0" and "1" present it uses "2".
        int numberKey = 0;
        while (true) {
            if (objectJSON.containsKey(String.valueOf(numberKey))) {
                numberKey++;
            } else {

                break;
            }
        }
        objectJSON.put(String.valueOf(numberKey), value);
    }

    public void removeJSONOExcept(ArrayList<String> keys) {
        // The keys are copied first so that removing from objectJSON does not disturb the
        // iteration; keys are compared by their toString text.
        ArrayList<Object> tempList = new ArrayList(objectJSON.keySet());
        for (Object key : tempList) {
            if (!keys.contains(key.toString())) {
                objectJSON.remove(key);
            }
        }
    }

    public void clear() {
        // Clears whichever containers are set, in place, so any caller sharing them sees them
        // empty.
        if (arrayJSON != null) {
            arrayJSON.clear();
        }
        if (objectJSON != null) {
            objectJSON.clear();
        }
    }
/**
 * converts string to JSONObject
 * @param json object whose string form is parsed
 * @return JSONObject
 */
    public static JSONObject parseJSONO(Object json) {
        JSONParser par;
        JSONObject obj = null;
        try {
            par = new JSONParser();
            // Parses json.toString(). Invalid text prints the stack trace and returns null, and a
            // JSON array throws ClassCastException.
            obj = (JSONObject) par.parse(json.toString());

        } catch (ParseException ex) {
            ex.printStackTrace();
        }

        return obj;
    }
/**
 * Returns Distinct Set of JSON by column
 * 
 * @param tableJSON JSONArray
 * @param setToStringColumn the searched column name
 * @return JSONArray of distinct data
 */
    public static JSONArray distinctArray(JSONArray tableJSON, String setToStringColumn) {
        JSONObject rowjson;
        JSONArray tempArray = new JSONArray();
        ArrayList<String> tempStrings = new ArrayList();

        // Keeps the first row for each distinct text of the column, in input order: values "a",
        // "b", "a" keep the first two rows. A row without the column throws NullPointerException.
        for (Object o : tableJSON) {
            rowjson = (JSONObject) o;
            if (!tempStrings.contains(rowjson.get(setToStringColumn).toString())) {
                tempArray.add(rowjson);
                tempStrings.add(rowjson.get(setToStringColumn).toString());
            }
        }

        return tempArray;
    }

    @Override
    public String toString() {
        // Stays null when neither field is set.
        String str = null;
        if (objectJSON != null) {

            str = objectJSON.toJSONString();
        } else if (arrayJSON != null) {
            str = arrayJSON.toJSONString();
        }

        return str;
    }
}
