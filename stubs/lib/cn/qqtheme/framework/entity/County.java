// Stand-in for AndroidPicker 1.5 (cn.qqtheme.framework), not served by Maven Central: the address picker over the bundled city.json.
package cn.qqtheme.framework.entity;

public class County extends Area {
}
