/*
 * Orders air-conditioner brands by their sort letters so that the "#" group follows every letter
 * group.
 */
package com.telvira.umthink.activity.airbrand;

import com.telvira.umthink.device.smartplug.AirBrand;

import java.util.Comparator;

/**
 * 按首字母排序，"#"排在最后
 */
public class PinyinComparator implements Comparator<AirBrand> {

    @Override
    public int compare(AirBrand o1, AirBrand o2) {
        String l1 = o1.getSortLetters();
        String l2 = o2.getSortLetters();
        if (l1.equals(l2)) {
            return 0;
        } else if (l1.equals("#")) {
            return 1;
        } else if (l2.equals("#")) {
            return -1;
        } else {
            // '#' sorts before 'A' in String order, hence the two checks above; both are letters
            // here, e.g. "B" vs "G" gives a negative result.
            return l1.compareTo(l2);
        }
    }
}
