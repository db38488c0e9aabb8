/* Stand-in for the Baidu face SDK's liveness actions (camera + vendor cloud; not served). */
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadRight
}
