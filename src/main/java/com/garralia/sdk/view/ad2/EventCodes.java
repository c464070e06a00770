/*
 * Holds numeric event codes as public static int fields whose values equal the numbers in their
 * names: 4000 to 4019 in the outer class and 5000 to 5024 in ExtendedCodes, plus service index
 * fields. None of the fields is final, so none is a compile-time constant. Readers see whatever
 * value the field holds at run time, and any code may reassign it.
 */
package com.garralia.sdk.view.ad2;

public final class EventCodes {
    /**
     * Declaration order has no effect; each field's value comes only from its own initializer.
     */
    public static int code4001 = 4001;
    public static int code4000 = 4000;
    public static int code4002 = 4002;
    public static int code4003 = 4003;
    public static int code4004 = 4004;
    public static int code4005 = 4005;
    public static int code4006 = 4006;
    public static int code4007 = 4007;
    public static int code4008 = 4008;
    public static int code4009 = 4009;
    public static int code4010 = 4010;
    public static int code4011 = 4011;
    public static int code4012 = 4012;
    public static int code4013 = 4013;
    public static int code4014 = 4014;
    public static int code4015 = 4015;
    public static int code4016 = 4016;
    public static int code4017 = 4017;
    public static int code4018 = 4018;
    public static int code4019 = 4019;
    /**
     * Second group, one field for each value from 5000 through 5024.
     */
    public static final class ExtendedCodes {
        public static int code5001 = 5001;
        public static int code5000 = 5000;
        public static int code5002 = 5002;
        public static int code5003 = 5003;
        public static int code5004 = 5004;
        public static int code5005 = 5005;
        public static int code5006 = 5006;
        public static int code5007 = 5007;
        public static int code5008 = 5008;
        public static int code5009 = 5009;
        public static int code5010 = 5010;
        public static int code5011 = 5011;
        public static int code5013 = 5013;
        public static int code5012 = 5012;
        public static int code5014 = 5014;
        public static int code5015 = 5015;
        public static int code5016 = 5016;
        public static int code5017 = 5017;
        public static int code5018 = 5018;
        public static int code5019 = 5019;
        public static int code5020 = 5020;
        public static int code5021 = 5021;
        public static int code5022 = 5022;
        public static int code5023 = 5023;
        public static int code5024 = 5024;
    }

    /**
     * Service indices that SdkManager.init resolves through the native core when it can show;
     * they stay 0 otherwise.
     */
    public static int baseIndex, indexA1, indexA2, index04, index9006, index9007, index900C, index900F,
            index9012, index8A0B, index8A0D, indexA208, indexC203, indexC205, indexC209, indexC20A,
            indexC20E, indexC210, indexC211, indexC213;
}
