/*
 * Exercises how invisible-artifact information combines. addAll merges another instance, and its
 * value wins for an XMI-ID present in both. copy gives an instance whose changes do not reach the
 * original. deltaFrom yields what the receiver holds that the argument lacks, here the version
 * added to the copy.
 */
package vellavex.deltamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class InvisibleArtifactsInformationTest {

    @Test
    void addAllCopyDeltaFromAndIsEmpty() {
        InvisibleArtifactsInformation information = new InvisibleArtifactsInformation();
        assertTrue(information.isEmpty());
        information.addInvisibleArtifact("x1", "u1");
        information.addOutOfScopeArtifact("x2");
        information.addVisibleScopeRoot("r1");

        InvisibleArtifactsInformation other = new InvisibleArtifactsInformation();
        other.addInvisibleArtifact("x1", "u1-new");
        other.addMovedOutOfScope("x3");
        other.addRemovedSubtrees(List.of("s1"));
        information.addAll(other);
        // x1 was already mapped to u1, and the mapping from other replaced it.
        assertEquals("u1-new", information.getInvisibleUuidByXmiid("x1"));
        assertTrue(information.isMovedOutOfScope("x3"));
        assertTrue(information.isSkippedSubtree("s1"));
        assertTrue(information.isOutOfScopeOrInvisible("x2"));

        InvisibleArtifactsInformation copy = information.copy();
        copy.removeInvisibleArtifact("x1");
        copy.addVersionWithInvisibleReuse("v1");
        // The removal and the addition made on the copy are not seen in the original.
        assertTrue(information.isInvisible("x1"));
        assertTrue(information.getVersionsWithInvisibleReuses().isEmpty());

        InvisibleArtifactsInformation delta = copy.deltaFrom(information);
        assertEquals(Set.of("v1"), delta.getVersionsWithInvisibleReuses());
        // x1 is left only in the original and x2 is in both, so the delta carries neither; an
        // instance compared with itself gives an empty delta.
        assertNull(delta.getInvisibleUuidByXmiid("x1"));
        assertFalse(delta.isOutOfScope("x2"));
        assertFalse(delta.isEmpty());
        assertTrue(information.deltaFrom(information).isEmpty());
    }
}
