// The kolun system service, as Kolun calls it.
package com.transsion.kolun;

interface IKolunCore {
    byte[] getLabels(String pkg, int type);
    void listen(String pkg, IBinder callback, int bitField);
    IBinder getModule(String pkg, String name);
    IBinder getAnalysis(String pkg, String name);
    IBinder getVersionController(String pkg);
    IBinder getBinder(String pkg, in String[] binderNames);
    void registerBinder(String pkg, IBinder binder, String binderName);
}
