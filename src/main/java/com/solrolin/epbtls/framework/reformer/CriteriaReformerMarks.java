/*
 * Builds a criteria reformer that rewrites the docId criterion into trimmed, upper-cased document
 * numbers, splitting comma lists. The reform method walks the items in order, passes other fields
 * and non-text values through untouched, and replaces a docId item either with a fresh IN item or
 * with a copy that holds the cleaned numbers.
 */
package com.solrolin.epbtls.framework.reformer;

import com.bririren.framework.CriteriaItem;
import com.bririren.framework.CriteriaReformer;

import java.util.ArrayList;
import java.util.List;

/**
 * The criteria reformers of the program.
 */
public final class CriteriaReformerMarks {

    private static final String PROPERTY_DOC_ID = "docId";

    /**
     * Reads the docId a user entered as document numbers: blanks around it are dropped, it is
     * matched in upper case, and several numbers separated by commas find each of those
     * documents.
     */
    public static CriteriaReformer DocIdCriteriaReformer() {
        return new CriteriaReformer() {
            @Override
            public CriteriaItem[] reform(CriteriaItem[] criteriaItems) {
                // A new array of the same length is returned; items left as they are go in as the
                // same objects, and the input array itself is not written.
                CriteriaItem[] reformed = new CriteriaItem[criteriaItems.length];
                for (int i = 0; i < criteriaItems.length; i++) {
                    CriteriaItem criteriaItem = criteriaItems[i];
                    reformed[i] = criteriaItem;
                    if (!PROPERTY_DOC_ID.equals(criteriaItem.getFieldName()) || !(criteriaItem.getValue() instanceof String)) {
                        continue;
                    }
                    List<String> docIds = new ArrayList<>();
                    for (Object value : criteriaItem.getValuesCopy()) {
                        // One value may list several numbers: " a1 , b2" gives A1 and B2, and
                        // blank pieces such as the middle of "a1,,b2" are dropped.
                        for (String docId : String.valueOf(value).split(",")) {
                            if (docId.trim().length() != 0) {
                                docIds.add(docId.trim().toUpperCase());
                            }
                        }
                    }
                    String keyWord = criteriaItem.getKeyWord().trim().toUpperCase();
                    CriteriaItem reformedItem = null;
                    // Several numbers under = or LIKE become one IN item. Under any other keyword,
                    // the item is rebuilt only when the count of numbers equals the count of
                    // original values. For example, ">=" with "a1,b2" gives 2 numbers for 1 value,
                    // so the item is kept unchanged; a blank value gives 0 numbers and is kept
                    // too.
                    if (docIds.size() > 1 && ("=".equals(keyWord) || "LIKE".equals(keyWord))) {
                        reformedItem = new CriteriaItem(PROPERTY_DOC_ID, String.class);
                        reformedItem.setKeyWord(" IN ");
                    } else if (docIds.size() == criteriaItem.getValuesCopy().length) {
                        reformedItem = criteriaItem.copy();
                    }
                    if (reformedItem != null) {
                        reformedItem.clearValues();
                        for (String docId : docIds) {
                            reformedItem.addValue(docId);
                        }
                        reformed[i] = reformedItem;
                    }
                }
                return reformed;
            }
        };
    }

    private CriteriaReformerMarks() {
    }
}
