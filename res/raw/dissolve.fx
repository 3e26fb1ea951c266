FX File 100
PixelShader<<<
#version 100
precision mediump float;
varying vec2 hlf_texcoord;
uniform sampler2D hl_images[4];
uniform float time;
uniform float duration;
void main(){
float t=clamp(time/duration,0.0,1.0);
vec4 a=texture2D(hl_images[0],hlf_texcoord);
vec4 b=texture2D(hl_images[1],hlf_texcoord);
gl_FragColor=mix(a,b,t);
}
>>>PixelShader
