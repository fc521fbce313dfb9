// Stand-in for the face liveness SDK's LivenessTypeEnum (com.baidu.idl.face.platform): the actions a
// liveness check can ask for.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye,
    Mouth,
    HeadUp,
    HeadDown,
    HeadLeft,
    HeadRight
}
