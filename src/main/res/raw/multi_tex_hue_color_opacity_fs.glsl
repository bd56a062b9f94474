precision mediump float;

// u_Tex1 holds the colour, u_Tex2 the alpha mask (white is opaque)
uniform sampler2D u_Tex1;
uniform sampler2D u_Tex2;
uniform vec3 hueColor;
uniform float opacity;

varying vec2 v_TexCoord;

void main() {
    float alpha = texture2D(u_Tex2, v_TexCoord).r * opacity;
    gl_FragColor = vec4(texture2D(u_Tex1, v_TexCoord).rgb * hueColor * alpha, alpha);
}
