/*
 * Orders brands by their first-letter string, putting "@" before other letters and "#" after them;
 * all other pairs use String.compareTo, e.g. "@" against "A" gives -1.
 */
package com.elvarix.mdcar.sort;

import com.elvarix.mdcar.data.CarBrandData;

import java.util.Comparator;

public class CarBrandComparator implements Comparator<CarBrandData.ResBean.ResultBean> {

    @Override
    public int compare(CarBrandData.ResBean.ResultBean o1, CarBrandData.ResBean.ResultBean o2) {
        if (o1.getFirst_letter().equals("@")
                || o2.getFirst_letter().equals("#")) {
            return -1;
        } else if (o1.getFirst_letter().equals("#")
                || o2.getFirst_letter().equals("@")) {
            return 1;
        } else {
            return o1.getFirst_letter().compareTo(o2.getFirst_letter());
        }
    }
}
