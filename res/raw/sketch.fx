FX File 100
PixelShader<<<
#version 100
precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[4];
uniform float time;
uniform float duration;
void main(){
vec4 c=texture2D(hl_images[0],hlf_texcoord);
gl_FragColor=vec4(clamp(vec3(1.0-abs(dot(c.rgb,vec3(0.299,0.587,0.114))-0.5)),0.0,1.0),c.a);
}
>>>PixelShader
