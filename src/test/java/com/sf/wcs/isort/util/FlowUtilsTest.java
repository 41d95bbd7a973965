/*
 * Checks the reflow text format. restoreFlowMap turns "code:box,box;code:box" into a map from code
 * to box list, mergeFlowMap writes the same text back, and getFlowList parses a comma list of
 * boxes.
 */
package com.sf.wcs.isort.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The text format of the reflow settings.
 */
public class FlowUtilsTest {

    @Test
    public void textAndMapConvertBothWays() {
        Map<Integer, List<Integer>> map = FlowUtils.restoreFlowMap("65280:1,2;65521:3");
        assertEquals(Arrays.asList(1, 2), map.get(65280));
        assertEquals(Arrays.asList(3), map.get(65521));
        assertEquals("65280:1,2;65521:3", FlowUtils.mergeFlowMap(map));
    }

    @Test
    public void emptyAndMalformedPartsAreSkipped() {
        assertTrue(FlowUtils.restoreFlowMap("").isEmpty());
        // "x:1" has no numeric code and "65280" has no colon, so both are dropped. For 65521, 4
        // and 5 survive with their spaces trimmed, while the blank item and y are skipped.
        Map<Integer, List<Integer>> map = FlowUtils.restoreFlowMap("x:1;65280;65521: 4, ,y,5");
        assertEquals(1, map.size());
        assertEquals(Arrays.asList(4, 5), map.get(65521));
        // "a,,b" has no numeric item, so the list is empty.
        assertTrue(FlowUtils.getFlowList("a,,b").isEmpty());
    }
}
