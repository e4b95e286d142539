/*
 * Supplies a delta's cached model bytes and its invisible-artifact information provider.
 */
package vellavex.deltamodel;

public interface IDeltaInformation {
    byte[] getModelCache();

    IInvisibleArtifactsInformationProvider getAuthorityInformation();
}
