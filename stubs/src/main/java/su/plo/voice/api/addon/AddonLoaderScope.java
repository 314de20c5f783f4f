// Stand-in for Plasmo Voice's AddonLoaderScope.
package su.plo.voice.api.addon;

public enum AddonLoaderScope {
    ANY,
    CLIENT,
    SERVER
}
