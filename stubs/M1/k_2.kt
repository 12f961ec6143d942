// Stands in for the host's method-call result under its second name: the same type as
// channel.ChannelResult.
package M1

typealias k_2 = channel.ChannelResult
