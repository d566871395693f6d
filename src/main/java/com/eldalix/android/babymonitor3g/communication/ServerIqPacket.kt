/*
 * Wraps a preformatted XML string as the child content of a Smack IQ: the superclass writes the
 * child element name and namespace, and the builder below appends the string.
 */
package com.eldalix.android.babymonitor3g.communication

import org.jivesoftware.smack.packet.IQ

class ServerIqPacket : IQ {
    private var childElement = ""
    constructor(childElement: String,
                to: String?,
                childElementName: String?,
                childElementNamespace: String?
    ) : super(childElementName, childElementNamespace) {
        this.childElement = childElement
    }

    override fun getIQChildElementBuilder(xml: IQ.IQChildElementXmlStringBuilder): IQ.IQChildElementXmlStringBuilder {
        // Closes the opening child tag first, so the stored string becomes the element's content,
        // appended as-is.
        xml.rightAngleBracket()
        xml.append(childElement)
        return xml
    }


}
