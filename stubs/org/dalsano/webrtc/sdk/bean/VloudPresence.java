// Stand-in for the Vloud client SDK's presence bean (native core). Only named in observer signatures.
package org.dalsano.webrtc.sdk.bean;

public class VloudPresence {
}
