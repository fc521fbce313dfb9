/*
 * Holds process-wide face liveness settings as mutable static fields that any code may read or
 * change; this Application subclass adds no behaviour of its own.
 */
package com.project.purse.util.widget;

import android.app.Application;

import com.baidu.idl.face.platform.LivenessTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class ExampleApplication extends Application {
    //活体检测动作类型列表
    public static List<LivenessTypeEnum> livenessList = new ArrayList<LivenessTypeEnum>();
    //活体动作是否随机
    public static boolean isLivenessRandom = false;
    //质量等级（0 正常，1 宽松，2 严格），未保存等级时使用
    public static int qualityLevel = 0;
    //是否开启语音提示
    public static boolean isOpenSound = true;


}
