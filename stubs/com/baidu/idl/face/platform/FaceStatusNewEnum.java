// Stand-in for the face liveness SDK's FaceStatusNewEnum (com.baidu.idl.face.platform): the status a
// detection ends with.
package com.baidu.idl.face.platform;

public enum FaceStatusNewEnum {
    OK,
    DetectRemindCodeTimeout
}
