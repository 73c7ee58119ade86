/*
 * Holds one installed app's uid, name, package name and its proxied and smart flags behind plain
 * getters and setters. equals and hashCode both use all five fields, so two objects with the same
 * values are equal and hash alike.
 */
package app.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * 设备上安装App的提取信息
 */
public class AppInfo implements Serializable {

    public int uid;
    public boolean proxied;
    public boolean isSmartApp;

    public int getUid() {
        return uid;
    }

    public boolean isProxied() {
        return proxied;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isSmartApp() {
        return isSmartApp;
    }

    public String name;
    public String packageName;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setProxied(boolean proxied) {
        this.proxied = proxied;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSmartApp(boolean smartApp) {
        isSmartApp = smartApp;
    }

    /** 使用指定的值生成哈希码. */
    public static int hash(Object... values) {
        // Arrays.hashCode combines the varargs array element by element, after the int and
        // booleans are boxed. A null element, such as an unset name, adds zero instead of
        // throwing.
        return Arrays.hashCode(values);
    }

    /** 返回此对象的哈希码值. */
    @Override
    public int hashCode() {
        // Uses the same five fields that equals compares. Changing any field after the object is
        // placed in a hash set or map changes its hash.
        return hash(name, packageName, uid, proxied, isSmartApp);
    }

    /**
     * 比较此对象与指定对象的相等性。当且仅当参数不为空时，结果为真，并且此对象的类和字段值与参数相同 {@code AppInfo} 是对象。
     * 
     * @param obj 要与之比较的对象
     * @return  {@code true} 如果给定的对象是 {@code AppInfo} 对象类型和字段相同, {@code false} 否则
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        // Compares the exact class rather than using instanceof, so an instance of a subclass
        // never equals an AppInfo.
        if (obj == null || AppInfo.class != obj.getClass()) return false;
        AppInfo object = (AppInfo) obj;
        if (uid != object.uid) return false;
        if (proxied != object.proxied) return false;
        if (isSmartApp != object.isSmartApp) return false;
        // Objects.equals counts two null names as equal and does not throw when either side is
        // null.
        if (!Objects.equals(name, object.name)) return false;
        if (!Objects.equals(packageName, object.packageName)) return false;
        return true;
    }
}
