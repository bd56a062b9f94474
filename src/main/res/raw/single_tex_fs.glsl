precision mediump float;

uniform sampler2D u_Tex1;

varying vec2 v_TexCoord;

void main() {
    gl_FragColor = texture2D(u_Tex1, v_TexCoord);
}
