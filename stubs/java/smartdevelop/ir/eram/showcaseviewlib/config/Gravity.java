// Stand-in for the showcase library's hint placement: auto puts the hint below or above the target.
package smartdevelop.ir.eram.showcaseviewlib.config;

public enum Gravity {
    auto
}
