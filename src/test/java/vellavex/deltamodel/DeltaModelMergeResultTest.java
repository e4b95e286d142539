/*
 * Checks two rules of merge results: only the success status and the empty-model status count as
 * OK, and the proxies-to-resolve collection of a fresh result keeps each XMI-ID once, lets one be
 * removed and streams what remains.
 */
package vellavex.deltamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import vellavex.deltamodel.DeltaModelMergeResult.MergeStatus;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DeltaModelMergeResultTest {

    @Test
    void onlySuccessAndEmptyModelAreOk() {
        assertTrue(MergeStatus.MERGE_SUCCESS.isOK());
        assertTrue(MergeStatus.EMPTY_BINARY_MODEL_MERGE_NOT_EXECUTED.isOK());
        assertFalse(MergeStatus.MERGE_FAILED_MODEL_UNCHANGED.isOK());
        assertFalse(MergeStatus.MERGE_FAILED_MODEL_CHANGED.isOK());
    }

    @Test
    void proxiesToResolveKeepEachXmiidOnce() {
        NoReadAccessProxiesToResolve proxies = new DeltaModelMergeResult<>().getNoReadAccessProxiesToResolve();
        proxies.addXmiidToResolve("x1");
        // The repeated add must not create a second entry, which the stream of just x1 below
        // confirms.
        proxies.addXmiidToResolve("x1");
        proxies.addXmiidToResolve("x2");
        proxies.removeXmiid("x2");

        assertTrue(proxies.containsXmiid("x1"));
        assertFalse(proxies.containsXmiid("x2"));
        assertEquals(List.of("x1"), proxies.stream().collect(Collectors.toList()));
    }
}
