/*
 * Declares how a caller reads the values of one property on one object: a count, kind checks, and
 * for each value type a single-value accessor beside a list form, plus object ids, VMap views and
 * entity ids.
 */
package org.telnerio.box.helper;

import java.util.Date;
import java.util.List;

public interface Values {
    
    public int size();
    
    public boolean isEmpty();

    public boolean isObject();
    
    public boolean isEntity();
    
    public VMap map();
    
    public List<VMap> maps();
    
    public Integer object();
    
    public List<Integer> objects();

    public String string();

    public List<String> strings();
    
    public Integer integer();
    
    public List<Integer> integers();
    
    public Long longV();
    
    public List<Long> longs();
    
    public Date dateTime();
    
    public List<Date> dateTimes();
    
    public boolean booleanV();
    
    public List<Boolean> booleans();
    
    public Integer entity();
    
    public List<Integer> entities();

}
