package com.elvarix.mdcar.sort;

import com.elvarix.mdcar.data.CityData;

import java.util.Comparator;

/**
 * "@" groups sort before every other group and "#" after. The "热" group comes next after "@",
 * as on the side bar. All other pairs sort by word.
 */
public class CityComparator implements Comparator<CityData.DataBean> {
    @Override
    public int compare(CityData.DataBean o1, CityData.DataBean o2) {
        if (o1.getWord().equals(o2.getWord())) {
            return 0;
        } else if (o1.getWord().equals("@") || o2.getWord().equals("#")) {
            return -1;
        } else if (o1.getWord().equals("#") || o2.getWord().equals("@")) {
            return 1;
        } else if (o1.getWord().equals("热")) {
            return -1;
        } else if (o2.getWord().equals("热")) {
            return 1;
        } else {
            return o1.getWord().compareTo(o2.getWord());
        }
    }
}
