/*
 * A growable, index-addressed list of elements of one type, backed by an ArrayList; the varargs
 * constructor appends its arguments in order, and get throws on an index outside 0 to size-1.
 */
package com.ralvavan.utils.web.stream.util;

import java.util.ArrayList;
import java.util.List;

public class InfiniteTuple<S> {

    private List<S> _data;

    public InfiniteTuple(){
        _data = new ArrayList<S>();
    }

    public InfiniteTuple(S... objects){
        _data = new ArrayList<S>();

        for (S s : objects) {
            add(s);
        }
    }

    public void add(S el){
        _data.add(el);
    }

    public int size(){
        return _data.size();
    }

    public boolean isEmpty() {
        if(_data.isEmpty()) {
            return true;
        }
        return false;
    }

    public S get(int index){
        return _data.get(index);
    }

}
