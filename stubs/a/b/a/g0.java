// Stand-in for the annotation a.b.a.g0 (obfuscated name) that widget/JumpingBeansSpan, UserInfoActivity and
// MyDeviceActivity put on parameters. It has no elements.
package a.b.a;

public @interface g0 {
}
